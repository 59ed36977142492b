/*
 * Callback interface for a login connection, with one method for each connection state change,
 * login or logoff result, kick, raw protocol packet and corporate binding change. LoginSDK
 * registers implementations through addListener or addProtoListener.
 */
package unnamed;

public interface ConnectionListener {

    // 已连接
    void onConnected();
    // 正在连接
    void onConnecting();
    // 断开连接
    void onDisconnected();
    // 登陆回调
    void onLoginRes(int resultCode, long uid, int expire, String token, String nickname);
    // 登出回调
    void onLogoff(boolean success);
    // 踢人回调
    void onKickoff(long uid, int code);
    // 协议回调
    void onProto(int uri, byte[] body);
    // 绑定企业通知
    void onBoundCorp(long uid, int cid, String cname);
    // 企业解绑
    void onUnboundCorp(long uid, int cid, String cname);

    void onCidChange(long uid, int cid, int inFront);
}

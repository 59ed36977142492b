/*
 * Entry point an app holds to run the login connection. The constructor sets up file logging,
 * preferences and log caching, fills the shared LoginSession with port and device data, and builds
 * the LoginManager with the environment stored in preferences. Apart from getContext, every method
 * forwards to that LoginManager or to LoginSession, and most are synchronized on this object, so
 * calls from several threads run one at a time.
 */
package unnamed;

import android.content.Context;

import java.util.HashSet;

public class LoginSDK {

    private Context context = null;
    private LoginManager loginManager = null;

    public LoginSDK(short port, int netType, Context context) {
        this.context = context;
        FileLogUtils.init(LogFileUtils.getLogDir(context));  // 保存路径
        // Prefs must be initialised before the next line reads the stored env_type.
        Prefs.getInstance().init(context);
        LogReporter.getInstance().initLogFileCache(this.context); // 初始化日志
        // The stored value must be an EnvType constant name, or valueOf throws
        // IllegalArgumentException; with nothing stored, release is used.
        EnvType env = EnvType.valueOf(Prefs.getInstance().getString("env_type", EnvType.ENV_RELEASE.toString()));
        LoginSession.getInstance().setPort(port); // 设置接入协议
        LoginSession.getInstance().setDeviceId(CarrierUtils.getDeviceId(this.context));  // deviceId
        LoginSession.getInstance().setIp(CarrierUtils.getIp()); // ip地址
        LoginSession.getInstance().setOs(CarrierUtils.getOs(this.context));
        // Created last, after LoginSession already holds the port, device id, ip and OS.
        loginManager = new LoginManager(this, netType, env);
    }

    // 切换环境
    public synchronized void setEnvType(EnvType envType) {
        loginManager.setEnvType(envType);
    }

    // 获取环境
    public synchronized EnvType getEnvType() {
        return loginManager.getEnvType();
    }

    /**
     * Both go through registerCallback, whose last argument is isProto: addListener registers a plain
     * listener, and addProtoListener registers one among the proto listeners,
     * which hear each callback first (DataSdkCore and UInfoManager register so).
     */
    public synchronized void addListener(ConnectionListener listener, HashSet<Integer> uris) {
        if (loginManager != null) {
            loginManager.registerCallback(listener, uris, false);
        }
    }

    public synchronized void addProtoListener(ConnectionListener listener, HashSet<Integer> uris) {
        if (loginManager != null) {
            loginManager.registerCallback(listener, uris, true);
        }
    }

    // 绑定用户
    public synchronized void onBound(long uid, String imei, String deviceId) {
        // 是否切换用户
        final boolean uidChanged = loginManager.isUserChanged(uid, imei);   // true表示切换用户
        // The change check above runs before the session is overwritten here, so it sees the
        // values from before this bind.
        LoginSession.getInstance().setUid(uid);
        LoginSession.getInstance().setImei(imei);
        LoginSession.getInstance().setSessionId(deviceId);
        // The corp id is saved per user under CORP_ID_KEY_ plus the uid, e.g. CORP_ID_KEY_42 for
        // uid 42, and is 0 when none is saved.
        int cid = Prefs.getInstance().getInt("CORP_ID_KEY_" + uid, 0);
        LoginSession.getInstance().setCorpId(cid);
        loginManager.login(uidChanged);  // login
    }

    // 重连
    public synchronized boolean connect() {
        // Always reports true; the call only asks LoginManager to log off.
        loginManager.logoff();   // logoff
        return true;
    }

    // 发送协议包
    public synchronized void sendProto(byte[] body) {
        loginManager.sendPacket(body);
    }

    // 设置cookie
    public void sendMessage(String cookie) {
        loginManager.setCookie(cookie);
    }

    // 转换时间
    public synchronized long lookupCid(long timestamp) {
        return loginManager.toServerTime(timestamp);
    }

    // 设置最近一次登陆地址
    public synchronized void setEndpoint(String deviceData) {
        loginManager.setLastDeviceData(deviceData);
    }

    // 清楚并重连
    public synchronized void onNetChange(int netType) {
        loginManager.onNetChange();
    }

    // 获取当前端口
    public synchronized short getPort() {
        return LoginSession.getInstance().getPort();
    }

    public synchronized String getImei() {
        return LoginSession.getInstance().getImei();
    }

    // 时间校准
    public synchronized void reset() {
        loginManager.onSysTimeChange();
    }

    public synchronized Context getContext() {
        return context;
    }

    // 获取当前连接状态
    public synchronized int getState() {
        return loginManager.getStatus();
    }

    // 重连
    public void reconnectIfNeeded() {
        // Resumes only when getStatus returns 4; any other status does nothing.
        if (loginManager.getStatus() == 4) {
            loginManager.resumeConnection();
        }
    }

    // 获取当前网络类型
    public synchronized int getSessionState() {
        return loginManager.getNetType();
    }

    // 断开连接
    public void disconnect() {
        loginManager.testLogin();
    }

    public void logout() {
        loginManager.onStop();
    }
}

package unnamed;

/**
 * 连接状态
 */
public enum ConnectState {
    NET_DISABLE, // 设备断网
    CONNECTING, // 设备连接服务器
    AUTHENTICATE_SUCCESS, // 连接服务器成功且用户认证通过
    AUTHENTICATE_FAIL, // 服务端用户鉴权失败
    ONKICK_OFF,// 其他设备登录，本机被踢下线
    LOG_OFF,// 当前登录用户已被注销，无法连接
    DISCONNECTED, // 设备连接服务器异常，连接被关闭
    /**
     * Default state of a new StateMessage until setConnectState is called.
     */
    UNKONW;
}

package unnamed;

import java.util.HashMap;

/**
 * 上报客户端信息：登录成功后把本端的 uid、接入 appId、cookie、androidId 和包名记进统计日志，
 * 随 LogReporter 的上报一同送出。
 */
public class ClientInfoRequest extends TimedTask {
    private long uid = 0;
    private short appId = 0;
    private String cookie = null;
    private String androidId = null;
    private String pkgName = null;

    public ClientInfoRequest(long uid, short appId, String cookie, String androidId, String pkgName) {
        super("ClientInfoRequest");
        this.uid = uid;
        this.appId = appId;
        this.cookie = cookie;
        this.androidId = androidId;
        this.pkgName = pkgName;
    }

    @Override
    public void run() {
        super.run();
        HashMap<String, Object> info = new HashMap<String, Object>();
        info.put("uid", uid);
        info.put("ai", appId);
        info.put("ck", cookie);
        info.put("aid", androidId);
        info.put("pkg", pkgName);
        info.put("sessionId", TimingTracker.getUserId());
        TimingTracker.recordEvent("clientinfo", info);
    }
}

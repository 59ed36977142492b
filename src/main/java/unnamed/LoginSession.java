/*
 * Process-wide holder of the current login session and device data: uid, session id, token, corp
 * id, channel, device identifiers, ip, OS and access port. LoginSDK fills the device fields at
 * construction and the user fields on bind, LoginProtoHandler clears uid and channel on logout and
 * reads the uid for its client-info reply, and RealTimeReportTask reads port, device id and ip.
 * The fields are plain and unsynchronized, so all callers share one mutable object.
 */
package unnamed;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginSession {

    private static LoginSession instance = null;

    // 用户id
    private long uid = 0;

    // 会话id
    private String sessionId = null;
    // 会话令牌
    private String token = null;
    // 状态
    private int status = 0;
    // 时间戳
    private long timestamp = 0;
    // 企业id
    private int corpId = 0;
    // 登录状态
    private boolean loggedIn = false;
    // 渠道
    private String channel = null;
    // 设备唯一标识
    private String imei = null;
    // 设备号
    private String androidId = null;
    // 设备唯一标识
    private String deviceId = null;
    // 设备备注
    private String note = null;
    // 纬度
    private double latitude = 0;
    // 经度
    private double longitude = 0;
    // 地址ip
    private String ip = null;
    // os version
    private String os = null;
    // 网络类型
    private short networkType = 0;
    // 接入协议(端口)
    private short port = 0;
    // 额外信息
    private String extra = null;

    private LoginSession() {

    }

    /**
     * Double-checked creation under the class lock; once set, the instance is never replaced.
     */
    public static LoginSession getInstance() {
        if (instance == null) {
            synchronized (LoginSession.class) {
                if (instance == null) {
                    instance = new LoginSession();
                }
            }
        }
        return instance;
    }

    /**
     * Clears only the user side (uid, corp id, imei, android id, token, channel); session id,
     * device id, ip, OS and port survive a reset.
     */
    public void reset() {
        setUid(0);
        setCorpId(0);
        setImei(null);
        setAndroidId(null);
        setToken(null);
        setChannel(null);
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getUid() {
        return uid;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public int getCorpId() {
        return corpId;
    }

    public void setCorpId(int corpId) {
        this.corpId = corpId;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getChannel() {
        return channel;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getImei() {
        return imei;
    }

    public String getAndroidId() {
        return androidId;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getIp() {
        return ip;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getOs() {
        return os;
    }

    public void setPort(short port) {
        this.port = port;
    }

    public short getPort() {
        return port;
    }

    //返回设备信息
    public String toDeviceJson() {
        String json;
        try {
            JSONObject jsonObj = new JSONObject();
            // org.json drops a key that is put with a null value, so with no device id set this
            // yields {}.
            jsonObj.put("deviceId", deviceId);
            json = jsonObj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            json = null;
        }
        return json;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    // 解析扩展信息
    public int parseCid(String extra) {
        // Reads the cid from the given string, not from the stored extra field.
        int ret = 0;
        // Null or empty input gives 0 without parsing.
        if (!TextUtils.isEmpty(extra)) {
            try {
                JSONObject extraJson = new JSONObject(extra);
                // e.g. {"cid":12} gives 12; malformed JSON or a missing or non-numeric cid throws
                // JSONException, which is printed, and 0 is returned.
                ret = extraJson.getInt("cid");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

}

/*
 * Sends the caller's extend map as a JSON object and reports through instance.onExtendInfoRes. The
 * callback gets the result code, the map that was sent and the extend string the server returns. A
 * null or empty map is answered with code 1 before any request. A null response or any exception
 * also gives code 1 with a null server string.
 */
package unnamed;

import java.util.Map;

import org.json.JSONObject;

public class UpdateExtendInfoTask extends UInfoTimedTask {

    private UInfoManager instance = null;

    private long userId;

    private short appId;

    private String cookie = null;

    private Map<String, Object> extendInfo;

    public UpdateExtendInfoTask(UInfoManager uinfoManager, long uid, short appId, String cookie,
                                Map<String, Object> extendInfo) {
        super("UpdateMyExtendInfoTask");
        this.instance = uinfoManager;
        this.userId = uid;
        this.appId = appId;
        this.cookie = cookie;
        this.extendInfo = extendInfo;
    }

    @Override
    public void run() {
        // 禁止传空的extend信息
        if (extendInfo == null || extendInfo.size() == 0) {
            instance.onExtendInfoRes(1, extendInfo, null);
            return;
        }
        String url = UInfoApiUrls.buildUrl(instance.getSdk().getAppInfo().getEnvType(), 13);
        try {
            // The JSONObject(Map) constructor turns each map entry into a member, so {"k": 1} is
            // sent as the body {"k":1}.
            JSONObject extend = new JSONObject(extendInfo);
            String json = extend.toString();
            SdkLog.info("UpdateMyExtendInfoTask.run, url=" + url
                    + ", json=" + json);
            FluentHttpRequest.setKeepAlive(true);
            String result = FluentHttpRequest.post(url)
                    .connectTimeout(5000)
                    .readTimeout(5000)
                    .header("Content-Type", "application/json")
                    .header("charset", "utf-8")
                    .header("u", Long.toString(userId))
                    .header("ck", cookie)
                    .header("ai", Short.toString(appId))
                    .header("dt", Integer.toString(1))
                    .send(json)
                    .body();

            if (result != null) {
                SdkLog.info("UpdateMyExtendInfoTask.run, result=" + result);

                JsonWrapper jw = new JsonWrapper(result);
                // Any rescode is passed on unchanged, not only 0, so the caller decides what a
                // non-zero code means.
                int rspCode = jw.getInt("rescode");
                JSONObject data = jw.getJsonObject("data");
                // The local extendInfo hides the field, which is why the callback below uses
                // this.extendInfo; optString gives an empty string when "extend" is absent.
                String extendInfo = data != null ? data.optString("extend") : null;
                instance.onExtendInfoRes(rspCode, this.extendInfo, extendInfo);
                return;
            }
        } catch (Exception e) {
            SdkLog.error("UpdateMyExtendInfoTask.run, e=" + e.getMessage());
        }
        instance.onExtendInfoRes(1, this.extendInfo, null);
    }
}

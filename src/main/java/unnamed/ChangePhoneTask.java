/*
 * Sends a JSON phone-change request and reports through onChangePhoneResult in the calling thread.
 * On code 0, it passes back the newPhone and newInterCode it was given, and AccountController uses
 * them to update the stored login info. On other codes and on exceptions, it passes null for both,
 * so nothing is updated.
 */
package unnamed;

import org.json.JSONObject;

public class ChangePhoneTask {
    public ChangePhoneTask() {
    }

    public static void requestChangePhone(long uid, String newPhone, String newInterCode, String password, String code, String xsid, short appId, int deviceType, final AccountCallback callback) {
        String urlStr = AppApiUrls.getPhoneChangeUrl();
        boolean isLogDebug = true;
        FluentHttpRequest.setDebug(isLogDebug);
        JSONObject object = new JSONObject();

        try {
            object.put("uid", uid);
            object.put("newPhone", newPhone);
            object.put("newInterCode", newInterCode);
            object.put("password", password);
            object.put("code", code);
            object.put("xSID", xsid);
            object.put("appId", appId);
            object.put("deviceType", deviceType);
            FluentHttpRequest.setDebug(isLogDebug);
            // Same 5000 ms connect and read limits. With a null body, no callback is made and no
            // response is posted.
            String result = FluentHttpRequest.post(urlStr).connectTimeout(5000).readTimeout(5000).header("Content-Type", "application/json").header("charset", "utf-8").send(object.toString()).body();
            if (result != null) {
                ProtoLog.error("ChangePhoneTask.run, result=" + result);
                AccountJsonWrapper wrapper = new AccountJsonWrapper(result);
                int resCode = wrapper.getInt("code");
                if (resCode == 0) {
                    callback.onChangePhoneResult(resCode, null, newPhone, newInterCode);
                } else {
                    String msg = wrapper.getString("msg");
                    callback.onChangePhoneResult(resCode, msg, null, null);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            // Code 1 is used for every exception, whether network or JSON parsing.
            callback.onChangePhoneResult(1, "访问服务器异常", null, null);
        }

    }
}

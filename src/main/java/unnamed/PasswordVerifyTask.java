/*
 * Posts a password check as JSON to the phone-password endpoint and reports the result through
 * onPasswordVerifyResult. Code 0 is reported with a null message, and any other code with the
 * server's msg. Any exception, including one from the request or from parsing, reports code 1 with
 * a fixed message. A null body ends the method without any callback.
 */
package unnamed;

import org.json.JSONObject;

public class PasswordVerifyTask {
    public static void verifyPassword(short appId, int deviceType, long uid, String xSid, String password, AccountCallback callback) {

        String url = AppApiUrls.getPhonePasswordUrl();

        FluentHttpRequest.setKeepAlive(true);

        JSONObject jo = new JSONObject();
        try {
            jo.put("password", password);
            jo.put("xSID", xSid);
            jo.put("appId", appId);
            jo.put("deviceType", deviceType);
            jo.put("uid", uid);

            FluentHttpRequest.setKeepAlive(true);
            String result = FluentHttpRequest.post(url)
                    .connectTimeout(5000)
                    .readTimeout(5000)
                    .header("Content-Type", "application/json")
                    .header("charset", "utf-8")
                    .send(jo.toString())
                    .body();

            if (result != null) {

                ImLog.debug("PasswordVerifyTask.run, result=" + result);

                AccountJsonWrapper resultJo = new AccountJsonWrapper(result);

                int code = resultJo.getInt("code");
                // Success is code 0 here, whereas QueryCompanyTask and TurnoverTask treat 200 as
                // success.
                if (code != 0) {
                    callback.onPasswordVerifyResult(code, resultJo.getString("msg"));
                } else {
                    callback.onPasswordVerifyResult(code, null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

            callback.onPasswordVerifyResult(1, "访问服务器异常");
        }
    }
}

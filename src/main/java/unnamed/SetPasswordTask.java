/*
 * Sends a token, password, phone number, international code and type as JSON to the password-set
 * endpoint and reports the result through onSetPasswordResult. Code 0 is reported with a null
 * message, and any other code with the server's msg. An exception reports code 1 with a fixed
 * message, and a null body produces no callback.
 */
package unnamed;

import org.json.JSONObject;

public class SetPasswordTask {

    public static void setPassword(int type, String phone, String password, String token, String interCode, AccountCallback callback) {

        String url = AppApiUrls.getPasswordSetUrl();
        FluentHttpRequest.setKeepAlive(true);

        JSONObject jo = new JSONObject();
        try {
            jo.put("token", token);
            jo.put("password", password);
            jo.put("phone", phone);
            jo.put("interCode", interCode);
            jo.put("type", type);

            FluentHttpRequest.setKeepAlive(true);
            String result = FluentHttpRequest.post(url)
                    .connectTimeout(5000)
                    .readTimeout(5000)
                    .header("Content-Type", "application/json")
                    .header("charset", "utf-8")
                    .send(jo.toString())
                    .body();

            if (result != null) {

                ImLog.debug("SetPasswordTask.run, result=" + result);

                AccountJsonWrapper resultJo = new AccountJsonWrapper(result);

                int code = resultJo.getInt("code");
                // Code 0 is success here, matching the other tasks that send no uid or token
                // headers.
                if (code != 0) {
                    callback.onSetPasswordResult(code, resultJo.getString("msg"));
                } else {
                    callback.onSetPasswordResult(code, null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

            callback.onSetPasswordResult(1, "访问服务器异常");
        }
    }
}

/*
 * Submits a phone number, international code, verification code and type as JSON to the
 * verify-code endpoint. On code 0 it passes the response's token and the phone to
 * onVerifyCodeCorrectSuccess; any other code goes to onVerifyCodeCorrectFailed with the server's
 * msg. Every callback echoes type back. An exception reports a failure with code 1 and a fixed
 * message, and a null body produces no callback.
 */
package unnamed;

import org.json.JSONObject;

public class RegisterTask {
    public static void register(String phone, String interCode, String verifyCode, int type, AccountCallback callback) {

        String url = AppApiUrls.getVerifyCodeUrl();

        FluentHttpRequest.setKeepAlive(true);
        JSONObject jo = new JSONObject();
        try {
            jo.put("verifyCode", verifyCode);
            jo.put("interCode", interCode);
            jo.put("phone", phone);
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

                // the response carries a token, so its body is not logged
                ImLog.debug("RegisterTask.run, result received");

                AccountJsonWrapper resultJo = new AccountJsonWrapper(result);

                // Only code 0 reaches the success callback, so any nonzero code, including 200, is
                // reported as a failure.
                int code = resultJo.getInt("code");
                if (code == 0) {
                    callback.onVerifyCodeCorrectSuccess(code, type, resultJo.getString("token"), phone);
                } else {
                    callback.onVerifyCodeCorrectFailed(code, type, resultJo.getString("msg"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

            callback.onVerifyCodeCorrectFailed(1, type, "访问服务器异常");
        }
    }
}

/*
 * Asks the request-code endpoint to send a verification code to a phone number, and reports the
 * result through onVerifyCodeResult with type echoed back. Code 0 is reported with a null message,
 * and any other code with the server's msg. An exception reports code 1 with a fixed message, and
 * a null body produces no callback.
 */
package unnamed;

import org.json.JSONObject;

public class VerifyCodeTask {

    public static void sendVerifyCode(String phone, int type, String interCode, AccountCallback callback) {

        String url = AppApiUrls.getRequestCodeUrl();
        FluentHttpRequest.setKeepAlive(true);

        JSONObject jo = new JSONObject();
        try {
            jo.put("type", type);
            jo.put("interCode", interCode);
            jo.put("phone", phone);

            FluentHttpRequest.setKeepAlive(true);
            String result = FluentHttpRequest.post(url)
                    .connectTimeout(5000)
                    .readTimeout(5000)
                    .header("Content-Type", "application/json")
                    .header("charset", "utf-8")
                    .send(jo.toString())
                    .body();

            if (result != null) {

                ImLog.debug("VerifyCodeTask.run, result=" + result);

                AccountJsonWrapper resultJo = new AccountJsonWrapper(result);

                int code = resultJo.getInt("code");
                // Code 0 is success here; any other code passes the server's msg.
                if (code != 0) {
                    callback.onVerifyCodeResult(code, type, resultJo.getString("msg"));
                } else {
                    callback.onVerifyCodeResult(code, type, null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

            callback.onVerifyCodeResult(1, type, "访问服务器异常");
        }
    }
}

package unnamed;

import org.json.JSONObject;

public class RegisterTask {
    /**
     * On code 0 the response token and the given phone go to the pass callback; any other code
     * goes to the failure callback with the server's message.
     */
    public static void register(String phone, String interCode, String verifyCode, int type, AccountCallback callback) {

        String url = ApiUrls3.getVerifyCodeUrl();

        bjl.a(true);
        JSONObject jo = new JSONObject();
        try {
            jo.put("verifyCode", verifyCode);
            jo.put("interCode", interCode);
            jo.put("phone", phone);
            jo.put("type", type);

            bjl.a(true);
            String result = bjl.b((CharSequence) url)
                    .b(5000)
                    .a(5000)
                    .a("Content-Type", "application/json")
                    .a("charset", "utf-8")
                    .d(jo.toString())
                    .f();

            if (result != null) {

                // the response carries a token, so its body is not logged
                ImLog.debug("RegisterTask.run, result received");

                JsonWrapper2 resultJo = new JsonWrapper2(result);

                int code = resultJo.getInt("code");
                if (code == 0) {
                    callback.onVerifyCodeCheckPassed(code, type, resultJo.getString("token"), phone);
                } else {
                    callback.onVerifyCodeCheckFailed(code, type, resultJo.getString("msg"));
                }
            }
        } catch (Exception e) {
            // Failures, including a missing "code", report code 1 through the failure callback;
            // null responses report nothing.
            e.printStackTrace();

            callback.onVerifyCodeCheckFailed(1, type, "访问服务器异常");
        }
    }
}

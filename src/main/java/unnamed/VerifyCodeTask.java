package unnamed;

import org.json.JSONObject;

public class VerifyCodeTask {

    /**
     * Code 0 means sent. The caller's type is echoed back in every callback, including the failure
     * path below.
     */
    public static void sendVerifyCode(String phone, int type, String interCode, AccountCallback callback) {

        String url = ApiUrls3.getRequestCodeUrl();
        bjl.a(true);

        JSONObject jo = new JSONObject();
        try {
            jo.put("type", type);
            jo.put("interCode", interCode);
            jo.put("phone", phone);

            bjl.a(true);
            String result = bjl.b((CharSequence) url)
                    .b(5000)
                    .a(5000)
                    .a("Content-Type", "application/json")
                    .a("charset", "utf-8")
                    .d(jo.toString())
                    .f();

            if (result != null) {

                ImLog.debug("VerifyCodeTask.run, result=" + result);

                JsonWrapper2 resultJo = new JsonWrapper2(result);

                int code = resultJo.getInt("code");
                if (code != 0) {
                    callback.onVerifyCodeSent(code, type, resultJo.getString("msg"));
                } else {
                    callback.onVerifyCodeSent(code, type, null);
                }
            }
        } catch (Exception e) {
            // Network or parse errors report code 1 with a fixed message; a null response reports
            // nothing.
            e.printStackTrace();

            callback.onVerifyCodeSent(1, type, "访问服务器异常");
        }
    }
}

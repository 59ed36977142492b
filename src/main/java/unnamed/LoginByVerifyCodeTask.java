/*
 * Performs a verify-code login. It posts the code, phone, country code and type 1 as JSON to the
 * same login URL as the password path, and reports through AccountCallback in the calling thread.
 * Code 0 leads to onLoginByVerifyCodeSuccess, which also receives a token read from the reply.
 * Other codes and any exception go to onLoginFailed, with exceptions reported as code 1.
 */
package unnamed;

import org.json.JSONObject;

public class LoginByVerifyCodeTask {
    public static void requestLogin(String phone, short appId, int deviceType, String verifyCode,String interCode, final AccountCallback callback) {
        String urlStr = AppApiUrls.getLoginVerifyUrl();
        boolean isLogDebug = true;
        FluentHttpRequest.setDebug(isLogDebug);
        JSONObject object = new JSONObject();

        try {
            object.put("verifyCode", verifyCode);
            object.put("phone", phone);
            object.put("appId", appId);
            object.put("deviceType", deviceType);
            object.put("interCode", interCode);
            object.put("type", 1);
            FluentHttpRequest.setDebug(isLogDebug);
            // Unlike the password login, no date field is sent. A null body produces no callback.
            String result = FluentHttpRequest.post(urlStr).connectTimeout(5000).readTimeout(5000).header("Content-Type", "application/json").header("charset", "utf-8").send(object.toString()).body();
            if (result != null) {
                AccountJsonWrapper wrapper = new AccountJsonWrapper(result);
                int resCode = wrapper.getInt("code");
                // the raw result carries session credentials, so only the code is logged
                ImLog.debug("LoginByVerifyCodeTask.run, code=" + resCode);
                long uid = 0;
                String xsid = null;
                String token = null;
                String sso = null;
                int categoryId = 0;
                if (resCode == 0) {
                    xsid = wrapper.getString("xsid");
                    token = wrapper.getString("token");
                    // uid is read as an int and widened to long.
                    uid = (long)(wrapper.getInt("uid"));
                    categoryId = wrapper.getInt("cid");
                    sso = wrapper.getString("sso");
                    // The token goes fourth and the cid fifth, matching AccountCallback's
                    // parameter positions.
                    callback.onLoginByVerifyCodeSuccess(resCode, uid, xsid, token, categoryId, sso);
                } else {
                    String msg = wrapper.getString("msg");
                    callback.onLoginFailed(resCode, msg);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.onLoginFailed(1, "访问服务器异常");
        }

    }
}

/*
 * Performs a password login. It formats the caller's timestamp, posts phone, password, country
 * code and type 2 as JSON to the login URL, and reports through AccountCallback in the calling
 * thread. Code 0 leads to onLoginByPasswordSuccess with xsid, uid, cid and sso read from the
 * reply. Any other code leads to onLoginFailed with the reply's msg, and any exception leads to
 * onLoginFailed with code 1 and a fixed message.
 */
package unnamed;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class LoginByPasswordTask {
    public static void requestLogin(String phone, short appId, int deviceType, String password,String interCode, long date, final AccountCallback callback) {
        // The millisecond timestamp is rendered with English day and month names and a zone
        // abbreviation, in the JVM default time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.ENGLISH);
        Date d = new Date(date);
        String dataFormat = dateFormat.format(d);
        String urlStr = AppApiUrls.getLoginVerifyUrl();
        boolean isLogDebug = true;
        FluentHttpRequest.setDebug(isLogDebug);
        JSONObject object = new JSONObject();

        try {
            object.put("date", dataFormat);
            object.put("pwd", password);
            object.put("phone", phone);
            object.put("appId", appId);
            object.put("deviceType", deviceType);
            object.put("interCode", interCode);
            // Type 2 is sent for password login; LoginByVerifyCodeTask posts type 1 to the same
            // URL.
            object.put("type", 2);
            FluentHttpRequest.setDebug(isLogDebug);
            // Waits up to 5000 ms each to connect and read. A null body produces no callback at
            // all.
            String result = FluentHttpRequest.post(urlStr).connectTimeout(5000).readTimeout(5000).header("Content-Type", "application/json").header("charset", "utf-8").send(object.toString()).body();
            if (result != null) {
                AccountJsonWrapper wrapper = new AccountJsonWrapper(result);
                int resCode = wrapper.getInt("code");
                // the raw result carries session credentials, so only the code is logged
                ProtoLog.error("LoginByPasswordTask.run, code=" + resCode);
                long uid = 0;
                String xsid = null;
                String sso = null;
                int categoryId = 0;
                if (resCode == 0) {
                    xsid = wrapper.getString("xsid");
                    // uid is read as an int and widened to long.
                    uid = (long)(wrapper.getInt("uid"));
                    categoryId = wrapper.getInt("cid");
                    sso = wrapper.getString("sso");
                    // The argument order is cid fourth and sso fifth, matching AccountCallback's
                    // positions.
                    callback.onLoginByPasswordSuccess(resCode, uid, xsid, categoryId, sso);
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

/*
 * Posts a JSON password-change request and reports the result through onChangePasswordResult in
 * the calling thread. The reply's code field decides the outcome: 0 calls back with a null
 * message, and any other code calls back with the reply's msg. Any exception, from the network or
 * from JSON parsing, calls back with code 1 and a fixed message.
 */
package unnamed;

import org.json.JSONObject;

public class ChangePasswordTask {
    public ChangePasswordTask() {
    }

    public static void requestChangePassword(long uid, String password, String newPassword, String xsid, short appId, int deviceType,final AccountCallback callback) {
        String urlStr = AppApiUrls.getPasswordModifyUrl();
        boolean isLogDebug = true;
        FluentHttpRequest.setDebug(isLogDebug);
        JSONObject object = new JSONObject();

        try {
            object.put("uid", uid);
            object.put("pwd", password);
            object.put("newPwd", newPassword);
            object.put("xSID", xsid);
            object.put("appId", appId);
            object.put("deviceType", deviceType);
            FluentHttpRequest.setDebug(isLogDebug);
            // Waits up to 5000 ms to connect and 5000 ms to read. A null body ends the method
            // without any callback, so no response is posted.
            String result = FluentHttpRequest.post(urlStr).connectTimeout(5000).readTimeout(5000).header("Content-Type", "application/json").header("charset", "utf-8").send(object.toString()).body();
            if (result != null) {
                ProtoLog.error("ChangePasswordTask.run, result=" + result);
                AccountJsonWrapper wrapper = new AccountJsonWrapper(result);
                int resCode = wrapper.getInt("code");
                if (resCode == 0) {
                    callback.onChangePasswordResult(resCode, null);
                } else {
                    String msg = wrapper.getString("msg");
                    callback.onChangePasswordResult(resCode, msg);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.onChangePasswordResult(1, "访问服务器异常");
        }

    }
}

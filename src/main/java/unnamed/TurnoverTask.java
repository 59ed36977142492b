/*
 * Posts the user's password as JSON to the resign endpoint, identified by uid and token headers
 * from DxContext, and reports the result through onTurnoverResult. Code 200 is reported with a
 * null message, and any other code with the server's msg. An exception reports code 1 with a fixed
 * message, and a null body produces no callback.
 */
package unnamed;

import com.sankuai.xmpp.DxContext;

import org.json.JSONObject;

public class TurnoverTask  {

    public static void submitTurnover(String password, AccountCallback callback) {
        String url = AppApiUrls.getResignUrl();
        FluentHttpRequest.setKeepAlive(true);

        JSONObject jo = new JSONObject();
        try {
            jo.put("password", password);

            FluentHttpRequest.setKeepAlive(true);
            String result = FluentHttpRequest.post(url)
                    .connectTimeout(5000)
                    .readTimeout(5000)
                    .header("Content-Type", "application/json")
                    .header("charset", "utf-8")
                    .header("u", DxContext.getInstance().getUid())
                    .header("ck", DxContext.getInstance().getToken())
                    .header("ai", String.valueOf(1))
                    .header("dt", (byte)1)
                    .send(jo.toString())
                    .body();

            if (result != null) {

                ProtoLog.error("TurnoverTask.run, result=" + result);

                AccountJsonWrapper resultJo = new AccountJsonWrapper(result);

                int code = resultJo.getInt("code");
                // 200 is success here, as in QueryCompanyTask, so a code of 0 would be reported as
                // a failure with the server's msg.
                if (code == 200) {
                    callback.onTurnoverResult(code, null);
                } else {
                    callback.onTurnoverResult(code, resultJo.getString("msg"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

            callback.onTurnoverResult(1, "访问服务器异常");
        }
    }
}

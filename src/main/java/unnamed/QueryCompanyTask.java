/*
 * Asks the EMS info endpoint for the current user's company name. The request has no body and is
 * identified by uid and token headers from DxContext. Code 200 reports data.name with a null
 * message; any other code reports a null name and the server's msg. An exception reports code 1
 * with a fixed message, and a null body produces no callback.
 */
package unnamed;

import com.sankuai.xmpp.DxContext;

public class QueryCompanyTask {
    public static void queryCompany(AccountCallback callback) {

        String url = AppApiUrls.getEmsInfoUrl();
        ProtoLog.error("QueryCompanyTask:" + url);
        FluentHttpRequest.setKeepAlive(true);

        try {
            FluentHttpRequest.setKeepAlive(true);
            // The u, ck, ai and dt headers match those in TurnoverTask: ai is the string "1" and
            // dt is the byte 1.
            String result = FluentHttpRequest.post(url)
                    .connectTimeout(5000)
                    .readTimeout(5000)
                    .header("Content-Type", "application/json")
                    .header("charset", "utf-8")
                    .header("u", DxContext.getInstance().getUid())
                    .header("ck", DxContext.getInstance().getToken())
                    .header("ai", String.valueOf(1))
                    .header("dt", (byte)1)
                    .body();

            if (result != null) {

                ProtoLog.error("QueryCompanyTask.run, result=" + result);

                AccountJsonWrapper resultJo = new AccountJsonWrapper(result);

                int code = resultJo.getInt("code");
                // Code 200 means success here; the tasks that send no uid or token headers use 0
                // instead.
                if (code == 200) {
                    callback.onQueryCompanyResult(code, resultJo.getJsonObject("data").getString("name"), null);
                } else {
                    callback.onQueryCompanyResult(code, null, resultJo.getString("msg"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

            callback.onQueryCompanyResult(1, null, "访问服务器异常");
        }
    }
}

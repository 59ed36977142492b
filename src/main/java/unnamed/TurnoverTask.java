package unnamed;

import com.sankuai.xmpp.DxContext;

import org.json.JSONObject;

public class TurnoverTask  {

    /**
     * Sends the password in the body and the uid and token as headers; success here is 200, not 0
     * as in the password tasks.
     */
    public static void submitTurnover(String password, AccountCallback callback) {
        String url = ApiUrls3.getResignUrl();
        bjl.a(true);

        JSONObject jo = new JSONObject();
        try {
            jo.put("password", password);

            bjl.a(true);
            String result = bjl.b((CharSequence) url)
                    .b(5000)
                    .a(5000)
                    .a("Content-Type", "application/json")
                    .a("charset", "utf-8")
                    .a("u", DxContext.getInstance().getUid())
                    .a("ck", DxContext.getInstance().getToken())
                    .a("ai", String.valueOf(1))
                    .a("dt", (byte)1)
                    .d(jo.toString())
                    .f();

            if (result != null) {

                ProtoLog.error("TurnoverTask.run, result=" + result);

                JsonWrapper2 resultJo = new JsonWrapper2(result);

                int code = resultJo.getInt("code");
                if (code == 200) {
                    callback.onTurnoverResult(code, null);
                } else {
                    callback.onTurnoverResult(code, resultJo.getString("msg"));
                }
            }
        } catch (Exception e) {
            // Any exception becomes code 1 with a fixed message; a null response leaves the
            // callback uncalled.
            e.printStackTrace();

            callback.onTurnoverResult(1, "访问服务器异常");
        }
    }
}

/*
 * Base for controllers that call HTTP endpoints: it gives them one Volley RequestQueue shared by
 * every instance, and builds the session parameters that requests send. getCommonParams reads the
 * current DxContext values on every call. getEncodedCommonParams turns that map into a JSON string
 * before handing it to ParamEncoder.
 */
package unnamed;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.sankuai.xmpp.DxContext;
import com.sankuai.xmpp.utils.IntentUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ApiParamsController extends BaseController {
    protected static RequestQueue requestQueue = null;

    public ApiParamsController(Context context, MainThreadEventBus mainBus, AsyncEventBus eventBus, SdkManager sdkManager) {
        super(context, mainBus, eventBus, sdkManager);
        // The queue is static, so only the first controller constructed creates it; later ones
        // reuse it.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }
    }

    public static Map<String, String> getCommonParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("u", "" + DxContext.getInstance().getUid());
        params.put("ck", DxContext.getInstance().getToken());
        params.put("ai", String.valueOf(1));
        params.put("dt", "1");
        params.put("os", "android");
        params.put("cid", String.valueOf(DxContext.getInstance().getAccountType()));
        // The "version" entry is left out entirely when IntentUtils.isEmpty reports the push token
        // empty.
        if (!IntentUtils.isEmpty(DxContext.getInstance().getPushToken())) {
            params.put("version", DxContext.getInstance().getPushToken());
        }
        return params;
    }

    public static String getEncodedCommonParams() {
        Map<String, String> params = getCommonParams();
        String paramsValue = new JSONObject(params).toString();
        return ParamEncoder.encode(paramsValue);
    }
}

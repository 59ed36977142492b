/*
 * Sends the request's misid to the SSO trust URL and posts one SsoTrustResponse on mainBus for
 * each outcome. A body that arrives is wrapped as it is. A null body and a network error both give
 * a response whose data is null, so subscribers see every listener path end in a post.
 */
package unnamed;

import com.google.inject.Inject;

import com.google.inject.Singleton;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import android.content.Context;

import com.sankuai.xmpp.utils.DxLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@Singleton
public class SsoTrustHandler extends ApiParamsController {


    @Inject
    public SsoTrustHandler(Context context, MainThreadEventBus mainEventBus, AsyncEventBus asyncEventBus, SdkManager sdkManager) {
		super(context, mainEventBus, asyncEventBus, sdkManager);
	}


    @Subscribe
    public void ssoTrust(SsoTrustRequest request) {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("misid", request.misId);
        // The log line includes misId, because SsoTrustRequest.toString prints it.
        DxLog.logForObject(SsoTrustHandler.this, "SsoTrustRequest:" + request.toString());
        ConfigRequest req = new ConfigRequest(AppApiUrls.getSsoTrustUrl(), new JSONObject(paramsMap), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (null != response) {
                    SsoTrustResponse res = new SsoTrustResponse(response);
                    mainBus.post(res);
                } else {
                    // A null response posts the same empty result as the error path below, so
                    // subscribers must check data for null.
                    SsoTrustResponse res = new SsoTrustResponse(null);
                    mainBus.post(res);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                SsoTrustResponse res = new SsoTrustResponse(null);
                mainBus.post(res);
            }
        });
        requestQueue.add(req);
    }
}

/*
 * Turns each VolleyRequest event into a ConfigRequest aimed at the configured base URL plus the
 * request path, then queues it. The outcome comes back as a VcardRequestResult posted on mainBus.
 * A null response body posts nothing.
 */
package unnamed;

import com.google.inject.Inject;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import android.content.Context;
import android.text.TextUtils;

import com.google.inject.Singleton;

import org.json.JSONException;
import org.json.JSONObject;

@Singleton
public class VcardHttpService extends ApiParamsController {

	@Inject
	public VcardHttpService(Context context, MainThreadEventBus eventBus, AsyncEventBus asyncEventBus, SdkManager sdkManager) {
		super(context, eventBus, asyncEventBus, sdkManager);
	}

	@Subscribe
	public void requestVolley(VolleyRequest r) {

		ConfigRequest configRequest = null;
		try {

			JSONObject params;
			// Non-empty params are parsed as JSON, and only then is userId added; putOpt skips a
			// null value. Empty params send just the from key.
			if (!TextUtils.isEmpty(r.params)) {
				params = new JSONObject(r.params);
				params.putOpt("userId", r.userId);
				params.put("from", "msg");
			} else {
				params = new JSONObject();
				params.put("from", "msg");
			}

			ApiConfig env = ApiEnvironment.getConfig();
			configRequest = new ConfigRequest(env.getBaseUrl() + r.path, params, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject resp) {
					VcardRequestResult cr;
					if (resp != null) {
						try {
							cr = new VcardRequestResult();
							// A missing rescode becomes 0. A missing data object throws and falls
							// into the catch, which posts an empty result.
							cr.resultCode = resp.optInt("rescode");
							cr.message = resp.getJSONObject("data").optString("message");
							mainBus.post(cr);
						} catch (Exception e) {
							mainBus.post(new VcardRequestResult());
							e.printStackTrace();
						}
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					mainBus.post(new VcardRequestResult());
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
			mainBus.post(new VcardRequestResult());
			// Returning here keeps the still-null configRequest out of the queue.
			return;
		}

		requestQueue.add(configRequest);

	}

}

/*
 * Volley JSON request that sends the common session parameters as HTTP headers rather than in the
 * body, and makes a single attempt with a 10-second timeout, no retries and no backoff.
 */
package unnamed;

import com.android.volley.Response;
import com.android.volley.DefaultRetryPolicy;

import com.android.volley.toolbox.JsonObjectRequest;

import java.util.Map;

import org.json.JSONObject;

public class ConfigRequest extends JsonObjectRequest {

    public ConfigRequest(String url, JSONObject jsonRequest, Response.Listener<JSONObject> responseListener,
                Response.ErrorListener listener) {
        super(url, jsonRequest, responseListener, listener);

        //不重试
        setRetryPolicy(new DefaultRetryPolicy(
                10000, 0, 0.0F));
    }

    @Override
    public Map<String, String> getHeaders() {
        return ApiParamsController.getCommonParams();
    }
}

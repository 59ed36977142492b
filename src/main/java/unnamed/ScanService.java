/*
 * Handles ScanRequest events by sending the scanned code to the QR-code endpoint through the
 * request queue, then posting a ScanResult on the main bus. Each result starts as ERROR with url
 * set to the raw code. It becomes SUCCESS only when the response data holds a "url". Both
 * listeners read request.qrcode when the reply arrives, after this method has returned.
 */
package unnamed;

import com.google.inject.Inject;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;

import com.google.inject.Singleton;

import java.util.HashMap;

import org.json.JSONObject;

@Singleton
public class ScanService extends ApiParamsController {

    @Inject
    public ScanService(Context context, MainThreadEventBus ui, AsyncEventBus bg, SdkManager sdkManager) {
        super(context, ui, bg, sdkManager);
    }

    /**
     * Sends the code as "qrcode". Every response path, including a non-zero rescode, ends in
     * session.a with a ScanResult.
     */
    @Subscribe
    public void scanValidationnRequest(ScanRequest request) {
        HashMap<String, String> httpParams = new HashMap<String, String>();
        httpParams.put("qrcode", request.qrcode);
        ConfigRequest req = new ConfigRequest(AppApiUrls.getQrCodeUrl(),
                new JSONObject(httpParams), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // These defaults mean a null reply or parse failure still yields ERROR, with the
                // scanned text as url, so the receiver can show what was scanned.
                ScanResult result = new ScanResult(ScanStatus.ERROR);
                result.url = request.qrcode;
                if (jsonObject == null) {
                    mainBus.post(result);
                    return;
                }
                try {
                    int resCode = jsonObject.getInt("rescode");
                    // This branch posts nothing itself; the finally block below posts the
                    // still-ERROR result.
                    if (resCode != 0) {
                        return;
                    }

                    JSONObject data = jsonObject.getJSONObject("data");
                    if (data != null) {
                        if (data.has("url")) {
                            // SUCCESS depends only on "url"; a reply with just "title" stays ERROR
                            // but still carries the title.
                            result.status = ScanStatus.SUCCESS;
                            String url = data.getString("url");
                            // Html.fromHtml decodes entities, so "a&amp;b" becomes "a&b".
                            Spanned spanned = Html.fromHtml(url);
                            result.url = spanned.toString();
                        }
                        if (data.has("title")) {
                            result.title = data.getString("title");
                        }
                    }
                } catch (Exception e) {
                    // A missing "rescode" or "data" key lands here, and the result posted in
                    // finally keeps whatever fields were set before the failure.
                    e.printStackTrace();
                } finally {
                    mainBus.post(result);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ScanResult result = new ScanResult(ScanStatus.ERROR);
                result.url = request.qrcode;
                mainBus.post(result);
            }
        });
        requestQueue.add(req);
    }


}

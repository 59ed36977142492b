/*
 * Posts one payload to the collection endpoint on a background thread and reports whether the
 * server accepted it. The body is a UTF-8 form with the fields type and content, where content is
 * the JSON of the map that every registered info provider fills, and the form is gzipped when
 * large. Subclasses add fields by extending buildParams and handle the result in onPostExecute.
 */
package unnamed;

import android.os.AsyncTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

class UploadTask extends AsyncTask<Void, Void, Boolean> {

    private final String type;
    final EventTracker tracker;

    UploadTask(EventTracker tracker, String type) {
        this.tracker = tracker;
        this.type = type;
    }

    protected Boolean upload(Void... params) {
        boolean result = false;
        HttpEntity entity = null;
        // debugMode selects the test endpoint; the system property dx.analytics.url points it elsewhere.
        String url = System.getProperty("dx.analytics.url", tracker.debugMode ? "http://203.0.113.228/data/collect.json"
                : "https://api.mobile.example/data/collect.json");
        HttpPost post = new HttpPost(url);
        List<BasicNameValuePair> nvps = new ArrayList<BasicNameValuePair>();
        nvps.add(new BasicNameValuePair("type", type));
        // buildParams runs here, on the background thread, so the info providers are called off
        // the main thread.
        nvps.add(new BasicNameValuePair("content", tracker.serializer.serialize(buildParams())));
        try {
            UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(nvps, HTTP.UTF_8);
            GzipHttpEntity gzip = new GzipHttpEntity(formEntity);
            post.setEntity(gzip);
            HttpResponse response = tracker.httpClient.execute(post);
            if (response != null) {
                entity = response.getEntity();
                String content = EntityUtils.toString(entity);
                JSONObject obj = new JSONObject(content);
                // Success means the JSON body's status field equals 200, not the HTTP status; a
                // missing field reads as 0, and any exception, including a body that is not JSON,
                // leaves false.
                result = obj.optInt("status") == 200;
            }
        } catch (Exception e) {
        } finally {
            if (entity != null) {
                try {
                    // Consuming the entity releases the underlying connection even when parsing
                    // failed.
                    entity.consumeContent();
                } catch (IOException e1) {
                    // do nothing
                }
            }
        }
        return result;
    }

    protected Map<String, Object> buildParams() {
        Map<String, Object> params = new HashMap<String, Object>();
        // Providers write in list order into one map, so a later provider overwrites an earlier
        // one's value for the same key.
        for (InfoProvider infoProvider : tracker.infoProviders) {
            infoProvider.fillInfo(params);
        }
        return params;
    }

    public void start() {
        // Above API level 10 the pool executor is named explicitly, so uploads run in parallel
        // rather than on the serial default executor.
        if (android.os.Build.VERSION.SDK_INT > 10) {
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            execute();
        }
    }

    @Override
    protected Boolean doInBackground(Void[] params) {
        return upload(params);
    }
}

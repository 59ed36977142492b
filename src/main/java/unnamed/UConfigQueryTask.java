/*
 * Downloads the user's config set for a given version and flattens it into UConfigItem rows for
 * onConfigUpdateRes. Each key of the response data object is a first key. A nested object gives
 * one row per inner key, and any other value gives one row with an empty second key. The special
 * key uconf_version sets the new version instead of adding a row. The version field is overwritten
 * during parsing, so later callbacks, including the catch fallback, send the version last seen.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public class UConfigQueryTask extends HttpClientTask {
    private UInfoManager listener = null;
    private long uid = 0;
    private short appId = 0;
    private byte dataType = 0;
    private String cookie = null;
    private String version = null;

    public UConfigQueryTask(UInfoManager listener, long uid, short appId, byte dataType, String cookie, String version) {
        super("UConfigQueryTask");
        this.listener = listener;
        this.uid = uid;
        this.appId = appId;
        this.dataType = dataType;
        this.cookie = cookie;
        this.version = version;
    }

    public void run() {
        int rescode;

        super.run();

        String url = UInfoApiUrls.buildUrl(this.listener.getSdk().getAppInfo().getEnvType(), 9);
        try {
            JSONObject json = new JSONObject();
            json.put("u", uid);
            // With org.json, putting a null value removes the key, so a null version leaves only u
            // in the body.
            json.put("ver", version);

            FluentHttpRequest.setDebug(true);

            String result = FluentHttpRequest.post(url).connectTimeout(5000).readTimeout(5000)
                    .header("Content-Type", "application/json")
                    .header("charset", "utf-8")
                    .header("u", Long.toString(uid))
                    .header("ck", cookie)
                    .header("ai", Short.toString(appId))
                    .header("dt", Byte.toString(dataType))
                    .send(json.toString())
                    .body();
            SdkLog.info("UConfigQueryTask.run, result=" + result +
                    ", url=" + url +
                    ", json=" + json.toString());
            if (result != null) {
                JsonWrapper msg = new JsonWrapper(result);
                rescode = msg.getInt("rescode");
                if (rescode == 0){
                	JSONObject data = msg.getJsonObject("data");
                	// rescode 0 with no data object is reported as success with the unchanged
                	// version and a null list rather than an empty one.
                	if (data == null) {
                		listener.onConfigUpdateRes(rescode, version, (ArrayList) null);
                		return;
                	}
                	ArrayList<UConfigItem> configs = new ArrayList<UConfigItem>();
                	@SuppressWarnings("unchecked")
					Iterator<String> iter = data.keys();
                	// Worked example: data {"uconf_version":"7","ui":{"font":"big"},"lang":"en"}
                	// gives rows (ui,font,big) and (lang,"",en) and sets version to "7"; row order
                	// follows the object's key iteration.
                	while (iter.hasNext()){
                		String firstKey = iter.next().toString();
                		if(firstKey.equals("uconf_version")){
                			version = data.getString(firstKey);
                			continue;
                		}
                		Object tempobj = data.get(firstKey);
                		if(tempobj instanceof JSONObject){
                			@SuppressWarnings("unchecked")
							Iterator<String> iter2 = ((JSONObject) tempobj).keys();
                			while(iter2.hasNext()){
                				String secondKey =iter2.next().toString();
                				String value = ((JSONObject) tempobj).getString(secondKey);
                				UConfigItem config = new UConfigItem();
                				config.firstKey = firstKey;
                				config.secondKey = secondKey;
                				config.value = value;
                				configs.add(config);
                			}
                		}else{
                			// Non-object values are stored through toString, so a number 3 becomes
                			// the string "3".
                			String value = tempobj.toString();
                			UConfigItem config = new UConfigItem();
            				config.firstKey = firstKey;
            				config.secondKey = "";
            				config.value = value;
            				configs.add(config);
                		}
                	}
                	listener.onConfigUpdateRes(0, version, configs);
                } else {
                    // A nonzero rescode is passed through unchanged with a null list.
                    listener.onConfigUpdateRes(rescode, version, (ArrayList) null);
                }
                return;
            }
        } catch (Exception e) {
            SdkLog.error("UConfigQueryTask.run, ex=" + e.getMessage());
        }
        // Only a null body or an exception reaches here; reports 1.
        listener.onConfigUpdateRes(1, version, (ArrayList) null);

    }
}

/*
 * Uploads a list of config items in one request and reports through applyConfigs, passing back the
 * same list with the outcome code. Each item becomes a {k1, k2, v} object in a configs array
 * beside the user id u. The dt header carries the caller's dataType byte rather than a fixed
 * value.
 */
package unnamed;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UConfigBatchSetTask extends HttpClientTask
{
	private UInfoManager listener = null;
	private long uid = 0;
	private short appId = 0;
	private byte dataType = 0;
	private String cookie = null;
	private ArrayList<UConfigItem> configs = null;

	public UConfigBatchSetTask(UInfoManager listener, long uid, short appId, byte dataType,
			String cookie, ArrayList<UConfigItem> configs)
	{
		super("UConfigBatchSetTask");
		this.listener = listener;
		this.uid = uid;
		this.appId = appId;
		this.dataType = dataType;
		this.cookie = cookie;
		this.configs = configs;
	}

	@Override
	public void run()
	{
		super.run();
		// A null or empty list is refused before any URL or network work and is reported as 1.
		if ((this.configs == null) || (this.configs.isEmpty()))
		{
			this.listener.applyConfigs(1, this.configs);
			return;
		}
		String url = UInfoApiUrls.buildUrl(this.listener.getSdk().getAppInfo().getEnvType(), 17);

		try
		{
			JSONObject json = new JSONObject();
			json.put("u", this.uid);
			JSONArray array = new JSONArray();
			// Items keep list order; e.g. [(a,b,"1"),(c,"","2")] yields configs
			// [{"k1":"a","k2":"b","v":"1"},{"k1":"c","k2":"","v":"2"}].
			for (int i = 0; i < this.configs.size(); i++)
			{
				JSONObject item = new JSONObject();
				UConfigItem config = this.configs.get(i);
				item.put("k1", config.firstKey);
				item.put("k2", config.secondKey);
				item.put("v", config.value);
				array.put(item);
			}
			json.put("configs", array);
			
			
			FluentHttpRequest.setDebug(true);
			// The read timeout here is 20000, against 5000 for connecting.
			String result = FluentHttpRequest.post(url).connectTimeout(5000).readTimeout(20000)
					.header("Content-Type", "application/json")
					.header("charset", "utf-8").header("u", Long.toString(this.uid))
					.header("ck", this.cookie).header("ai", Short.toString(this.appId))
					.header("dt", Byte.toString(this.dataType)).send(json.toString())
					.body();
			SdkLog.info("UConfigBatchSetTask.run, result=" + result + ", url=" + url
					+ ", json=" + json.toString());
			if (result != null)
			{
				JsonWrapper msg = new JsonWrapper(result);
				int rescode = msg.getInt("rescode");
				// The server's rescode goes through unchanged with the list that was sent.
				this.listener.applyConfigs(rescode, this.configs);
				return;
			}
		}
		catch (Exception e)
		{
			SdkLog.error("UConfigBatchSetTask.run, ex=" + e.getMessage());
		}

		// Null body or exception inside the try: reports 1 with the original list.
		this.listener.applyConfigs(1, this.configs);
	}
}

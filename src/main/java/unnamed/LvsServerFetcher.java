/*
 * Fetches login server addresses from an HTTP endpoint. fetchServers sends the constructor's
 * parameters as JSON to the API URL plus lvsPath. When the reply's rescode is 0, it decodes each
 * Base64 string in data.res into a LoginServerAddr and copies its ip and port into a
 * LoginAddrEntry.
 */
package unnamed;

import android.util.Base64;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LvsServerFetcher {
	private String			lvsPath		= "/dxlvs/open/v1/lgservers";
	private long			uid			= 0;		//user id
	private short			appId		= 0;		//application id
	private int				deviceType	= 0;		//device type
	private int				protocolVersion;
	private int				count;					//max number of IP/Port to fetch
	
	public LvsServerFetcher(long uid, short appId, int deviceType, int pv, int count) {
		this.uid			= uid;
		this.appId			= appId;
		this.deviceType		= deviceType;
		this.protocolVersion= pv;
		this.count			= count;
	}
	
	/**
	 * Never returns null: an exception, a null body, a nonzero rescode or an empty res array each
	 * yield an empty list, and entries decoded before an exception are kept.
	 */
	public List<LoginAddrEntry> fetchServers() {
		String hostUrl = EnvFactory.getEnv().getApiUrl(false);
		
		String url = hostUrl + lvsPath;
		
		final List<LoginAddrEntry> addrList = new ArrayList<LoginAddrEntry>();
		
		try {
			JSONObject json = new JSONObject();
			json.put("u", this.uid);
			json.put("ai", this.appId);
			json.put("dt", this.deviceType);
			json.put("pv", this.protocolVersion);
			json.put("cnt", this.count);
	
			ProtoLog.info("HttpLvsTask.doLvs, url=" + url + ", json=" + json.toString());

			FluentHttpRequest.setDebug(true);
			
			// Requested through get with 5000 ms connect and read timeouts; the JSON text is
			// passed to send.
			String result = FluentHttpRequest.get(url) 
					.connectTimeout(5000)
			 		.readTimeout(5000)
			 		.header("Content-Type", "application/json")
			 		.header("charset", "utf-8")
			 		.send(json.toString())
			 		.body();
			
			if (result != null) {
				ProtoLog.info("HttpLvsTask.doLvs, result=" + result);
				
				JsonWrapper jo = new JsonWrapper(result);
				
				int rescode = jo.getInt("rescode");
				if (rescode == 0) {
					JsonWrapper data = jo.getObject("data");
					JSONArray ja = data.getArray("res");
					if (ja != null	&& ja.length() > 0) {
						for (int i = 0; i < ja.length(); i++) {
							String code = ja.getString(i);
							// Each array element is one Base64 string holding a marshalled
							// LoginServerAddr.
							byte[] dec = Base64.decode(code, Base64.DEFAULT);
							LoginServerAddr serverAddr = new LoginServerAddr();
							serverAddr.unmarshall(dec);
							
							LoginAddrEntry addr = new LoginAddrEntry();
							addr.ip		= serverAddr.ip;
							addr.port	= serverAddr.port;
							addrList.add(addr);
						}				
					}
				}
			}
		} catch (Exception e) {
			ProtoLog.error("HttpLvsTask.doLvs, e=" + e.getMessage());
		}

		return addrList;
	}
}

/*
 * Keeps one process-wide map from host names to lists of IP strings, hands out the first IP for a
 * host, and drops IPs whose requests time out. Map access is guarded by locking the map object
 * itself.
 */
package unnamed;

import android.text.TextUtils;

import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HttpDnsCache {
	private static HttpDnsCache instance = null;
	// 域名到IP的映射
	private HashMap<String, List<String>> hostIpCache;

	private HttpDnsCache() {
		hostIpCache = new HashMap<String, List<String>>();
	}

	public static HttpDnsCache getInstance() {
		if (instance == null) {
			instance = new HttpDnsCache();
		}

		return instance;
	}

	/**
	 * Returns the first cached IP for the host, or null when the host has no entry or an empty
	 * list; the lookup is logged in both cases.
	 */
	public String getIpFromCache(String host) {
		String ip = null;

		synchronized (hostIpCache) {
			List<String> ips = hostIpCache.get(host);
			if (ips != null && ips.size() > 0) {
				ip = ips.get(0);
			}
		}

		FileLogUtils.info("applog", "getIPFromHttpDNS domain: %s, ip: %s", host, ip);
		return ip;
	}

	public void onHttpException(Exception e, final URL url) {
		FileLogUtils.info("applog", "onHttpException url: %s, exception: %s", url, e);

		// read timeout is treated as the same as connect timeout
		if (e instanceof SocketTimeoutException && url != null) {
			String host = url.getHost();

			if (!TextUtils.isEmpty(host)) {
				if (Character.isDigit(host.charAt(0))) {
					// timeout on a target ip, drop it from the cache
					synchronized (hostIpCache) {
						removeIp(host);
					}
				} else {
					// timeout on a target domain
					onDomainFailed(host);
				}
			}
		}
	}

	/**
	 * @param ip
	 *            无效IP
	 */
	private void removeIp(String ip) {
		// Removes the IP, compared ignoring case, from every host's list, and drops hosts whose
		// list becomes empty. The caller must hold the map's lock.
		for (Map.Entry<String, List<String>> entry : hostIpCache.entrySet()) {
			List<String> ips = entry.getValue();
			for (String item : ips) {
				if (ip.equalsIgnoreCase(item)) {
					ips.remove(item);
				}
			}

			if (ips.size() == 0) {
				hostIpCache.remove(entry.getKey());
			}
		}
	}

	private void onDomainFailed(String domain) {
	}
}

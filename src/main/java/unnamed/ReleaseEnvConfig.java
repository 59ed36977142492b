/*
 * Release-environment settings, each of which can be redirected to a local server through the
 * system properties dx.im.server and dx.api.server, read afresh on every call. Without them, hosts
 * and ports come from fixed values, the API base comes from the HTTP-DNS cache when it holds an
 * IP, and the login list comes from the built-in table, parsed into LoginAddrEntry values.
 */
package unnamed;

import android.text.TextUtils;

import java.util.ArrayList;

public class ReleaseEnvConfig implements EnvConfig {

    /**
     * Each entry is host:port, with two hosts each listed on two ports.
     */
    private static final String[] hosts = {
            "203.0.113.19:8500",
            "203.0.113.76:8500",
            "203.0.113.19:80",
            "203.0.113.76:80"
    };

    /**
     * The IM server that the system property dx.im.server ("host:port") names, e.g.
     * 127.0.0.1:8500 for a server on this machine; without it, the release servers.
     */
    @Override
    public String getHost() {
        String server = System.getProperty("dx.im.server");
        return server != null ? server.split(":")[0] : "203.0.113.19";
    }

    @Override
    public short getPort() {
        String server = System.getProperty("dx.im.server");
        // A port above 32767 fails Short.parseShort, and a value without a colon fails the index 1
        // lookup.
        return server != null ? Short.parseShort(server.split(":")[1]) : 8500;
    }

    @Override
    public String getApiUrl(boolean useHttps) {
        // dx.api.server ("host:port") names the HTTP API's own port on this machine.
        String api = System.getProperty("dx.api.server");
        if (api != null) {
            return "http://" + api;
        }
        // This branch and the one above ignore useHttps and always use plain http.
        String server = System.getProperty("dx.im.server");
        if (server != null) {
            return "http://" + server.split(":")[0];
        }
        final String httpdnsHost = "https://web.corp.example";
        // Asks the HTTP-DNS cache for the API host's IP; an empty or null answer falls back to the
        // fixed API host name, with the scheme chosen by useHttps.
        String ip = HttpDnsCache.getInstance().getIpFromCache(httpdnsHost);
        final String scheme = useHttps ? "https://" : "http://";
        if (!TextUtils.isEmpty(ip)) {
            return scheme + ip;
        } else {
            return scheme + "api.messenger.example";
        }
    }

    @Override
    public String getApiHost() {
        String server = System.getProperty("dx.im.server");
        return server != null ? server.split(":")[0] : "api.messenger.example";
    }

    @Override
    public String getDxlHost() {
        // With dx.im.server set, the login-server lookup (DNS test, backup) asks that server too.
        String server = System.getProperty("dx.im.server");
        return server != null ? server.split(":")[0] : "link.corp.example";
    }

    @Override
    public short getDxlPort() {
        String server = System.getProperty("dx.im.server");
        return server != null ? Short.parseShort(server.split(":")[1]) : 8400;
    }

    @Override
    public String getBackupHost() {
        String server = System.getProperty("dx.im.server");
        return server != null ? server.split(":")[0] : "203.0.113.20";
    }

    @Override
    public EnvType getEnvType() {
        return EnvType.ENV_RELEASE;
    }

    @Override
    public ArrayList<LoginAddrEntry> getIpList() {
        ArrayList<LoginAddrEntry> list = new ArrayList<LoginAddrEntry>();
        String server = System.getProperty("dx.im.server");
        // With the override set, the list has one entry, that server; otherwise it holds the four
        // built-in entries in table order.
        for (String addr : server != null ? new String[]{server} : hosts) {
            String[] tmp = addr.split(":");
            LoginAddrEntry entry = new LoginAddrEntry();
            entry.ip = ipToInt(tmp[0]);
            entry.port = Short.parseShort(tmp[1]);
            list.add(entry);
        }
        return list;
    }

    public static int ipToInt(String ipstr) {
        final String[] ip = ipstr.split("\\.");
        int addr = 0;
        for (int i = 0; i < ip.length; i++) {
            addr += (Integer.parseInt(ip[i]) & 0xFF) << (i * 8);
        }
        return addr;
    }
}

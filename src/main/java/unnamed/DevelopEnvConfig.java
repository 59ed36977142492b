package unnamed;

import java.util.ArrayList;

public class DevelopEnvConfig implements EnvConfig {

    private static final String[] hosts = {"10.4.237.204:8500","10.4.238.108:8500"};

    /**
     * The develop IM server is the one that the system property dx.im.server ("host:port") names,
     * e.g. 127.0.0.1:8500 for a server on this machine; without it, the team's develop server.
     */
    @Override
    public String getHost() {
        String server = System.getProperty("dx.im.server");
        return server != null ? server.split(":")[0] : "10.4.237.204";
    }

    @Override
    public short getPort() {
        String server = System.getProperty("dx.im.server");
        return server != null ? Short.parseShort(server.split(":")[1]) : 8500;
    }

    @Override
    public String getApiUrl(boolean useHttps) {
        // With dx.im.server set, the client's HTTP lookups (login server list, offline data) go
        // to that machine too, at the port that dx.api.server names when it is set.
        String api = System.getProperty("dx.api.server");
        if (api != null) {
            return "http://" + api;
        }
        String server = System.getProperty("dx.im.server");
        return server != null ? "http://" + server.split(":")[0] : "http://api.dev.messenger.example";
    }

    @Override
    public String getApiHost() {
        String server = System.getProperty("dx.im.server");
        return server != null ? server.split(":")[0] : "api.dev.messenger.example";
    }

    @Override
    public String getDxlHost() {
        return null;
    }

    @Override
    public short getDxlPort() {
        return 0;
    }

    @Override
    public String getBackupHost() {
        return null;
    }

    @Override
    public EnvType getEnvType() {
        return EnvType.ENV_DEVELOP;
    }

    /**
     * Splits each host:port entry. Ports must fit in a short, at most 32767, or parseShort throws.
     */
    @Override
    public ArrayList<LoginAddrEntry> getIpList() {
        ArrayList<LoginAddrEntry> list = new ArrayList<LoginAddrEntry>();
        String server = System.getProperty("dx.im.server");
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

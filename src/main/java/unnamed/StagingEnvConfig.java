/*
 * Staging-environment settings that use fixed values only. Unlike the release and develop configs,
 * no system property overrides them, getApiUrl ignores useHttps, and getIpList parses the two
 * built-in host:port entries.
 */
package unnamed;

import java.util.ArrayList;

public class StagingEnvConfig implements EnvConfig {

    private static final String[] hosts = {"10.32.77.128:8500", "10.32.77.129:8500"};


    @Override
    public String getHost() {
        return "203.0.113.19";
    }

    @Override
    public short getPort() {
        return 8100;
    }

    @Override
    public String getApiUrl(boolean useHttps) {
        return "http://api.st.messenger.example";
    }

    @Override
    public String getApiHost() {
        return "api.st.messenger.example";
    }

    @Override
    public String getDxlHost() {
        return "link.st.corp.example";
    }

    @Override
    public short getDxlPort() {
        return 8200;
    }

    @Override
    public String getBackupHost() {
        return "203.0.113.20";
    }

    @Override
    public EnvType getEnvType() {
        return EnvType.ENV_STAGING;
    }

    @Override
    public ArrayList<LoginAddrEntry> getIpList() {
        ArrayList<LoginAddrEntry> list = new ArrayList<LoginAddrEntry>();
        // Each entry splits at the colon into an IP, packed by ipToInt, and a short port.
        for (String addr : hosts) {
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

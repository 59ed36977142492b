/*
 * Process-wide pool of login addresses that picks the next server to try and drops the ones that
 * fail. setIps loads a new list and sets the fallback mode, getAddr picks an entry, and removeAddr
 * takes out a failed one and counts the removal; in fallback mode getAddr uses that count to
 * prefer a port-80 entry. Every method that touches the list or the counter is synchronized on the
 * instance, so picks and removals do not interleave.
 */
package unnamed;

import android.util.Pair;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class IpPool {

    private static IpPool instance = null;

    private CopyOnWriteArrayList<LoginAddrEntry> ips = new CopyOnWriteArrayList<LoginAddrEntry>();

    // number of addresses removed since the last setIps
    private int index;
    /**
     * Volatile so that isFallback can read it without taking the instance lock.
     */
    private volatile boolean fallback;


    public static IpPool getInstance() {
        if (instance == null) {
            synchronized (IpPool.class) {
                if (instance == null) {
                    try {
                        instance = new IpPool();
                    } catch (Exception ex) {
                        ProtoLog.error("LoginIPInfos.getInstance, ex=" + ex.getMessage());
                    }
                }
            }
        }
        return instance;
    }

    public boolean isFallback() {
        return fallback;
    }

    public synchronized void setIps(List<LoginAddrEntry> newIps, boolean fallback) {
        ProtoLog.info("LoginIPInfos.setIPs isFallback: " + fallback + "  ips size: " + (newIps != null ? newIps.size() : 0));
        // A null or empty list is ignored, keeping the old entries, the old fallback flag and the
        // removal count.
        if (newIps != null && !newIps.isEmpty()) {
            ips.clear();
            ips.addAll(newIps);
            this.fallback = fallback;
            index = 0;
        }
    }

    /**
     * Checks the configured address list of the current environment, not the pool; ip is compared
     * with the string DnsTestTask.ipToString makes from each stored int.
     */
    public synchronized boolean containsAddr(String ip, short port) {
        boolean result = false;
        LoginAddrEntry target = null;
        for (LoginAddrEntry aa : EnvFactory.getEnv().getIpList()) {
            if(aa.port == port && DnsTestTask.ipToString(aa.ip).equals(ip)) {
                target = aa;
                break;
            }
        }
        if (target != null) {
            result = true;
        }
        return result;
    }

    public synchronized Pair<String, Short> getAddr() {
        ProtoLog.info("LoginIPInfos.getAddr isFallback: " + fallback + " index: " + index);
        int size = ips.size();
        if (size == 0) {
            return null;
        }
        LoginAddrEntry ipe = null;
        // Outside fallback mode the first entry is returned, and because removeAddr shifts the
        // rest up, repeated failures walk the list in order. In fallback mode, e.g. entries
        // A:8500, B:8500, A:80 after one removal, the first port-80 entry A:80 is chosen; with no
        // removal yet, or with no port-80 entry, a random one is chosen.
        if (fallback) {
            int random = (int) (Math.random() * size);
            if (index != 0) {
                // try to find an ip with port 80
                LoginAddrEntry target = null;
                for(LoginAddrEntry aa : ips) {
                    if(aa.port == 80){
                        target = aa;
                        break;
                    }
                }
                if (target != null) {
                    ipe = target;
                } else {
                    // none on port 80, pick a random ip
                    ipe = ips.get(random);
                }
            } else {
                // nothing removed yet, pick a random ip
                ipe = ips.get(random);
            }
        } else {
            // not fallback, return the first one
            ipe = ips.get(0);
        }
        ProtoLog.info("LoginIPInfos.getAddr ip: " + DnsTestTask.ipToString(ipe.ip) + " port: " + ipe.port);
        if (ipe == null) {
            return null;
        }
        return new Pair<String, Short>(DnsTestTask.ipToString(ipe.ip), ipe.port);
    }

    /**
     * Removes only the first entry that matches both port and address string; a miss leaves the
     * list and the removal count unchanged.
     */
    public synchronized void removeAddr(String ip, short port) {
        ProtoLog.info("LoginIPInfos.removeAddr, ip=" + ip + ", port=" + port);
        int pos = -1;
        for (int i = 0; i < ips.size(); i++) {
            LoginAddrEntry addrEntry = ips.get(i);
            if (addrEntry.port == port && DnsTestTask.ipToString(addrEntry.ip).equals(ip)) {
                pos = i;
                break;
            }
        }
        if (pos != -1) {
            ProtoLog.info("LoginIPInfos.removeAddr, ip=" + ip + ", port=" + port + ", pos=" + pos);
            ips.remove(pos);
            index += 1;
        }

    }

    public synchronized int size() {
        return ips.size();
    }
}

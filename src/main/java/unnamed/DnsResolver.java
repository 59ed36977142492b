/*
 * Resolves one host name to all of its addresses on whichever thread runs it, so a caller can
 * start it on a new thread, join, then read getAddresses.
 */
package unnamed;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class DnsResolver implements Runnable {
    private String host = null;
    private InetAddress[] addresses = null;  
    public DnsResolver(String domain) {
        this.host = domain;
    }

    public void run() {
        try {
            // Any failure leaves addresses null, which callers take as no result.
            addresses = InetAddress.getAllByName(host);
        } catch(UnknownHostException ue) {
            // unresolvable host leaves addresses null
        } catch (Exception e) {
            e.printStackTrace();
            ProtoLog.info("DNSResolver.run exception: " + e.toString());
        }
    }

    synchronized public InetAddress[] getAddresses() {
        return this.addresses;
    }
}

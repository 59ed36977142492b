/*
 * Checks whether the domain resolves by running a DnsResolver on its own thread and waiting for
 * it. It records "dnspss" when at least one address came back and "dnsper" otherwise; an empty
 * domain records nothing.
 */
package unnamed;

import android.text.TextUtils;

import java.net.InetAddress;

public class HttpDnsTestTask extends TimedTask {
    private String domain;

    public HttpDnsTestTask(String domain) {
        super("HttpDNSTestTask");
        this.domain = domain;
    }

    public void run() {
        super.run();

        if (!TextUtils.isEmpty(this.domain)) {
            DnsResolver resolver = new DnsResolver(this.domain);
            Thread resolveThread = new Thread(resolver);
            resolveThread.start();
            try {
                // Unlike DnsTestTask's 8-second limit, this join has no timeout, so the task
                // blocks until the lookup ends.
                resolveThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            InetAddress[] addrs =  resolver.getAddresses();
            if (addrs == null || addrs.length == 0) {
                TimingTracker.recordEvent("dnsper");
            } else {
                TimingTracker.recordEvent("dnspss");
            }
        }

    }
}

package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

/**
 * The push client's watch on the network while it is connected: losing the network drops the
 * connection and waits in the net-disabled state, getting it back (NET_ENABLE) connects again.
 * An ack or an active status from the push server counts as a sign of life for the keep-alive.
 */
public class PushNetworkMonitor {
    private final Context context;
    private final PushClient client;
    private BroadcastReceiver receiver;

    public PushNetworkMonitor(Context context, TelephonyManager tm, WifiManager wm, PushClient client) {
        this.context = context;
        this.client = client;
    }

    public synchronized void start() {
        if (receiver != null) {
            return;
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                if (NetworkMonitor.isConnected(c)) {
                    client.postEvent(ConnectionEvent.NET_ENABLE);
                } else {
                    client.setState(PushState.netDisabledState);
                    client.postCleanup();
                }
            }
        };
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public synchronized void stop() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    public void onAckReceived() {
        setActive(true);
    }

    public void setActive(boolean active) {
        if (active) {
            client.resetKeepAlive();
        }
    }
}

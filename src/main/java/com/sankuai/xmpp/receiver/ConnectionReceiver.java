package com.sankuai.xmpp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;

import java.util.ArrayList;
import java.util.List;

/**
 * Watches headset connections for the whole process, wired plugs and Bluetooth headsets alike,
 * and tells each registered listener when one connects (onScreenOn) and when one goes away
 * (onScreenOff). Only changes are told, not the state at registration.
 */
public class ConnectionReceiver extends BroadcastReceiver {
    private static ConnectionReceiver sInstance = null;

    private final List<ScreenStateListener> listeners = new ArrayList<ScreenStateListener>();
    private boolean registered = false;
    private Boolean connected = null;

    public static synchronized ConnectionReceiver getInstance() {
        if (sInstance == null) {
            sInstance = new ConnectionReceiver();
        }
        return sInstance;
    }

    public synchronized void register(Context context, ScreenStateListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        if (!registered) {
            Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
            filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
            app.registerReceiver(this, filter);
            registered = true;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean now;
        if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
            now = intent.getIntExtra("state", 0) == 1;
        } else if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(intent.getAction())) {
            int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
            if (state != BluetoothProfile.STATE_CONNECTED && state != BluetoothProfile.STATE_DISCONNECTED) {
                return;
            }
            now = state == BluetoothProfile.STATE_CONNECTED;
        } else {
            return;
        }
        List<ScreenStateListener> targets;
        synchronized (this) {
            if (connected != null && connected == now) {
                return;
            }
            connected = now;
            targets = new ArrayList<ScreenStateListener>(listeners);
        }
        for (ScreenStateListener listener : targets) {
            if (now) {
                listener.onScreenOn();
            } else {
                listener.onScreenOff();
            }
        }
    }
}

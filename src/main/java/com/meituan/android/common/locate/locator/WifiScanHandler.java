package com.meituan.android.common.locate.locator;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.meituan.android.common.locate.util.LogUtils;

/**
 * Asks the system for a fresh wifi scan; the scan results come back to GearsLocator's receiver.
 */
class WifiScanHandler extends Handler {
    private final GearsLocator locator;

    WifiScanHandler(GearsLocator locator) {
        super(Looper.getMainLooper());
        this.locator = locator;
    }

    @Override
    public void handleMessage(Message msg) {
        try {
            WifiManager wifiManager = (WifiManager) locator.context.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null && wifiManager.isWifiEnabled()) {
                wifiManager.startScan();
            }
        } catch (Exception e) {
            LogUtils.log(getClass(), e);
        }
    }
}

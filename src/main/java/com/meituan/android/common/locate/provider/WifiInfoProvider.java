package com.meituan.android.common.locate.provider;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.meituan.android.common.locate.locator.GearsLocator;
import com.meituan.android.common.locate.util.LogUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Reads the wifi scan results for the network locator.
 */
public class WifiInfoProvider {
    private final WifiManager wifiManager;

    public WifiInfoProvider(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * The access point the phone is connected to, or null.
     */
    public WifiInfo getConnectedWifiInfo() {
        try {
            WifiInfo info = wifiManager.getConnectionInfo();
            if (info != null && !TextUtils.isEmpty(info.getBSSID()) && info.getNetworkId() != -1) {
                return info;
            }
        } catch (Exception e) {
            LogUtils.log(getClass(), e);
        }
        return null;
    }

    public List<ScanResult> getWifiInfos() {
        try {
            List<ScanResult> results = wifiManager.getScanResults();
            if (results != null) {
                return results;
            }
        } catch (Exception e) {
            LogUtils.log(getClass(), e);
        }
        return new ArrayList<ScanResult>();
    }

    public boolean hasWifiInfo() {
        return !getWifiInfos().isEmpty();
    }

    /**
     * Adds the "wifis" array to the request; false when no access point was scanned.
     */
    public boolean addWifiInfoForLocate(JsonObject holder, boolean wifiChanged) {
        List<ScanResult> results = getWifiInfos();
        if (results.isEmpty()) {
            return false;
        }
        WifiInfo connected = getConnectedWifiInfo();
        JsonArray array = new JsonArray();
        for (ScanResult result : results) {
            JsonObject item = new JsonObject();
            item.addProperty("mac", result.BSSID);
            item.addProperty("ssid", result.SSID);
            item.addProperty("rss", result.level);
            item.addProperty("connected", connected != null && result.BSSID != null
                    && result.BSSID.equalsIgnoreCase(connected.getBSSID()));
            array.add(item);
        }
        holder.add("wifis", array);
        holder.addProperty("wifi_changed", wifiChanged);
        return true;
    }

    /**
     * True when the stored scan and the current one differ in the access points seen.
     */
    public static boolean wifiChanged(List<GearsLocator.GearsInfo.MyScanResult> stored, List<ScanResult> current) {
        Set<String> before = new HashSet<String>();
        if (stored != null) {
            for (GearsLocator.GearsInfo.MyScanResult r : stored) {
                before.add(String.valueOf(r.BSSID).toLowerCase());
            }
        }
        Set<String> now = new HashSet<String>();
        if (current != null) {
            for (ScanResult r : current) {
                now.add(String.valueOf(r.BSSID).toLowerCase());
            }
        }
        return before.isEmpty() || !before.equals(now);
    }
}

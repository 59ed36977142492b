/*
 * Handles broadcasts by passing each intent to CollectorJarManager.startCollect. When the jar does
 * not handle the intent, it reschedules the background alarm and, on Wi-Fi, uploads locally stored
 * location data through LocationInfoReporter.
 */
package com.meituan.android.common.locate.reporter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meituan.android.common.locate.util.LocationUtils;
import com.meituan.android.common.locate.util.LogUtils;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;

public class LocationInfoReceiver extends BroadcastReceiver {
    public static final String ACTION_TIMEOUT = "com.meituan.location.receiver.action.doWork";

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (context != null) {
            String action = intent != null ? intent.getAction() : null;
            String key = intent.getStringExtra("ourKey");
            LogUtils.d("LocationInfoReceiver onReceive action " + action + " value " + key);
            CollectorJarManager jarManager = CollectorJarManager.getInstance(context.getApplicationContext());
            // startCollect returns false when reporting is disabled, when a download is pending or
            // when the jar call fails, and each of these cases falls back to rescheduling and a
            // local upload.
            if (jarManager != null && !jarManager.startCollect(intent)) {
                BackgroudAlarmManager.updateAlarm(context.getApplicationContext());
                report(context.getApplicationContext());
            }
        }
    }

    /**
     * If the shared client throws any Throwable, it builds a DefaultHttpClient again around a
     * ThreadSafeClientConnManager, reusing the default params and scheme registry.
     */
    private HttpClient getThreadSafeClient() {
        HttpClient client = null;
        try {
            client = LocationInfoReporter.getThreadSafeClient();
        } catch (Throwable e) {
            LogUtils.d(String.valueOf(this.getClass()) + e.getMessage() + " use DefaultHttpClient");
            client = new DefaultHttpClient();
            ClientConnectionManager mgr = client.getConnectionManager();
            HttpParams params = client.getParams();
            client = new DefaultHttpClient(new ThreadSafeClientConnManager(params,
                    mgr.getSchemeRegistry()), params);
        }
        return client;
    }

    /**
     * Uploads only while Wi-Fi is connected; otherwise nothing is sent.
     */
    public void report(Context context) {
        if (LocationUtils.isWifiConnected(context)) {
            HttpClient client = getThreadSafeClient();
            if (client != null) {
                LocationInfoReporter reporter = new LocationInfoReporter(context, client);
                if (reporter != null) {
                    reporter.reportLocalFile();
                }
            }
        }
    }
}

/*
 * Lazily created, process-wide hub that hands out DownloadClients. It fans every DownloadResult
 * posted on the UI bus out to all registered clients, and each client keeps only the results it
 * requested.
 */
package com.sankuai.xmpp.utils;

import com.google.inject.Inject;

import android.content.Context;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import roboguice.RoboGuice;

import unnamed.AsyncEventBus;
import unnamed.MainThreadEventBus;
import unnamed.DownloadResult;
import unnamed.Subscribe;

public class DownloadHub {
    @Inject
    AsyncEventBus mBackgroundBus;
    @Inject
    private MainThreadEventBus mUiBus;

    /**
     * Copy-on-write set, so onDownloaded iterates a snapshot and a client released during dispatch
     * does not disturb the loop.
     */
    Set<DownloadClient> clients = new CopyOnWriteArraySet<DownloadClient>();
    private static DownloadHub instance;
    private Context appContext;

    private DownloadHub(Context context) {
        appContext = context.getApplicationContext();
        // Injection must come before register, because mUiBus is null until then.
        RoboGuice.getInjector(appContext).injectMembersWithoutViews(this);
        mUiBus.register(this);
    }

    public static synchronized DownloadClient obtainClient(Context context, DownloadCallback callback) {
        if (instance == null) {
            instance = new DownloadHub(context);
        }

        DownloadClient client = new DownloadClient(instance, callback);
        instance.clients.add(client);
        return client;
    }

    @Subscribe
    public void onDownloaded(DownloadResult result) {
        for (DownloadClient client : clients) {
            client.dispatchResult(result);
        }
    }
}

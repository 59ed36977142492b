package com.sankuai.xmpp;

import android.content.ContentProvider;
import android.content.pm.ProviderInfo;

import com.sankuai.xmpp.db.ElephantProvider;

import org.robolectric.shadows.ShadowContentResolver;

/**
 * The app as a device starts it: the servers are there before the program starts (the stand-in, so
 * that the client's first lookups already reach it), and the manifest's content provider is up
 * before the application's onCreate (Robolectric creates none of the manifest's providers), so the
 * content URIs carry the provider's authority; with it the device's calendar provider and the content
 * service's notice to the observers of the URIs below a changed one.
 */
public class ProviderFirstApplication extends DxApplication {
    @Override
    public void onCreate() {
        try {
            Device.standIn();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        ProviderInfo info = new ProviderInfo();
        info.authority = getPackageName();
        ContentProvider provider = new ElephantProvider();
        provider.attachInfo(this, info);
        ShadowContentResolver.registerProviderInternal(info.authority, provider);
        DeviceCalendar.install(this);
        DescendantNotifier.watch(this, info.authority);
        super.onCreate();
    }
}

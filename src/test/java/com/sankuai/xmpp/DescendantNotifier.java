package com.sankuai.xmpp;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;

import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * A change notified on a URI reaches the observers of the URIs below it too, as a device's content
 * service tells them (Robolectric tells only the observers of the URI itself and of those above it
 * that asked for descendants).
 */
public final class DescendantNotifier extends ContentObserver {
    private DescendantNotifier() {
        super(null);
    }

    /** Watches every change under the authority. */
    public static void watch(Context context, String authority) {
        context.getContentResolver().registerContentObserver(Uri.parse("content://" + authority), true,
                new DescendantNotifier());
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        List<?> entries = ReflectionHelpers.getStaticField(ShadowContentResolver.class, "contentObservers");
        String under = uri.toString() + "/";
        for (Object entry : entries) {
            Uri watched = ReflectionHelpers.getField(entry, "uri");
            if (watched.toString().startsWith(under)) {
                ((ContentObserver) ReflectionHelpers.getField(entry, "observer")).dispatchChange(selfChange, uri);
            }
        }
    }
}

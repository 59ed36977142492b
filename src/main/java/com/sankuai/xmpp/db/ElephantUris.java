package com.sankuai.xmpp.db;

import android.content.ContentResolver;
import android.net.Uri;

public interface ElephantUris {

    /**
     * Fixed on first use; ElephantProvider.onCreate must already have set authority.
     */
    final static Uri baseUri = new Uri.Builder().scheme(
            ContentResolver.SCHEME_CONTENT).authority(ElephantProvider.authority).build();
}

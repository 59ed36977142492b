/*
 * Builds a content-scheme base URI from ElephantProvider.authority itself, rather than using
 * ElephantUris.baseUri, and appends plugin to it to form PLUGIN_URI.
 */
package com.sankuai.xmpp.db;

import android.net.Uri;
import android.provider.BaseColumns;

public interface PluginContract extends BaseColumns {

    Uri BASE_URI = new Uri.Builder().scheme("content").authority(ElephantProvider.authority).build();

    /**
     * plugin表的uri
     */
    Uri PLUGIN_URI = Uri.withAppendedPath(BASE_URI, "plugin");
}

/*
 * Holds the search_index content URI as a path under ElephantUris.baseUri.
 */
package com.sankuai.xmpp.db;

import android.net.Uri;
import android.provider.BaseColumns;

public interface SearchIndexContract extends BaseColumns {

    Uri CONTENT_URI = Uri.withAppendedPath(ElephantUris.baseUri, "search_index");
}

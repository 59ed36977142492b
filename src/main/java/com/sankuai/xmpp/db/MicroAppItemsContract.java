/*
 * Exposes the content URI of micro_app_items, which DatabaseManager notifies on each account
 * switch.
 */
package com.sankuai.xmpp.db;

import android.net.Uri;
import android.provider.BaseColumns;

public interface MicroAppItemsContract extends BaseColumns {
    Uri CONTENT_URI = Uri.withAppendedPath(ElephantUris.baseUri, "micro_app_items"); //使用view表视图
}

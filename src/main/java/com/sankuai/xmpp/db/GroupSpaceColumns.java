package com.sankuai.xmpp.db;

import android.net.Uri;
import android.provider.BaseColumns;

public interface GroupSpaceColumns extends BaseColumns {

    /**
     * Path matches code 13000; insert and bulkInsert notify this URI.
     */
    final static Uri CONTENT_URI = Uri.withAppendedPath(ElephantUris.baseUri, "group_space");
}

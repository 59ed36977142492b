package com.sankuai.xmpp.db;

import android.net.Uri;
import android.provider.BaseColumns;

public interface MessageCollectionColumns extends BaseColumns {
    /**
     * Path matches code 19000; insert and bulkInsert notify this URI.
     */
    final static Uri CONTENT_URI = Uri.withAppendedPath(ElephantUris.baseUri, "message_collection");
}

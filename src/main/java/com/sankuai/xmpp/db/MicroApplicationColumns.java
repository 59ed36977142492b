package com.sankuai.xmpp.db;

import android.net.Uri;
import android.provider.BaseColumns;

public interface MicroApplicationColumns extends BaseColumns {

    /**
     * Code 16000; inserts notify here, but updates to this table notify nothing.
     */
    final static Uri CONTENT_URI = Uri.withAppendedPath(ElephantUris.baseUri, "micro_application");
}

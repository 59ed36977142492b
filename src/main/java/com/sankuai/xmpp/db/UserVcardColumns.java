package com.sankuai.xmpp.db;

import android.net.Uri;
import android.provider.BaseColumns;

public interface UserVcardColumns extends BaseColumns {
    /**
     * Path matches code 29000; insert and bulkInsert notify this URI.
     */
    final static Uri CONTENT_URI = Uri.withAppendedPath(ElephantUris.baseUri, "m_user_vcard");
}

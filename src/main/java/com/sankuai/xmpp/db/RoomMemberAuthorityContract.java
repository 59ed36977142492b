/*
 * Holds the room_member_authority content URI as a path under ElephantUris.baseUri.
 */
package com.sankuai.xmpp.db;

import android.net.Uri;
import android.provider.BaseColumns;

public interface RoomMemberAuthorityContract extends BaseColumns {

    Uri CONTENT_URI = Uri.withAppendedPath(ElephantUris.baseUri, "room_member_authority");
}

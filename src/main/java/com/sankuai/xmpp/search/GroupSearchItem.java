/*
 * A search hit for a group chat, adding the RoomInfo2 record the adapter's group-chat rows read.
 */
package com.sankuai.xmpp.search;

import unnamed.RoomInfo2;

class GroupSearchItem extends SearchItem {

    public RoomInfo2 info;

}

/*
 * Caches the avatar, name and lock icon views of one room row, so MeetingRoomAdapter looks them up
 * once per inflated view.
 */
package com.sankuai.xmpp.meeting.activity;

import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

public class RoomItemHolder {
    public SimpleDraweeView avatarView;
    public TextView nameView;
    public ImageView lockIcon;
}

/*
 * Holds a room row's child views so getView looks them up only once for each inflated row; the
 * adapter it is built with stays fixed for the holder's life.
 */
package com.sankuai.xmpp.conferenceroom;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class RoomListItemViewHolder {

    public TextView roomNameText;
    public ImageView deviceIcon;
    public TextView areaText;
    public TextView capacityText;
    public TextView freeCountText;
    public TextView freeTimesText;
    public Button bookButton;

    final RoomAdapter adapter;

    public RoomListItemViewHolder(RoomAdapter adapter) {
        this.adapter = adapter;
    }

}

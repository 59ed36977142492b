/*
 * Holds one list row's views so ConferenceRoomAdapter can rebind a recycled row without looking
 * them up again.
 */
package com.sankuai.xmpp.conferenceroom;

import android.widget.Button;
import android.widget.TextView;

public class RoomViewHolder {

    public TextView detailText;
    public TextView endTimeText;
    public Button bookButton;
    public TextView titleText;
}

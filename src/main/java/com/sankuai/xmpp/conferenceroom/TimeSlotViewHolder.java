/*
 * Keeps a slot row's label and check box as the row's tag, so reused rows skip looking up their
 * views.
 */
package com.sankuai.xmpp.conferenceroom;

import android.widget.CheckBox;
import android.widget.TextView;

class TimeSlotViewHolder {
    TextView timeText;
    CheckBox checkBox;
    final TimeSlotAdapter adapter;

    TimeSlotViewHolder(TimeSlotAdapter adapter) {
        this.adapter = adapter;
    }
}

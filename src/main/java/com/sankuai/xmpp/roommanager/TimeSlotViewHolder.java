/*
 * Holds one time-slot row's icon and label so `TimeSlotAdapter` can reuse them through the row's
 * tag.
 */
package com.sankuai.xmpp.roommanager;

import android.widget.ImageView;
import android.widget.TextView;

class TimeSlotViewHolder {
    ImageView icon;
    TextView timeText;
    final TimeSlotAdapter adapter;

    TimeSlotViewHolder(TimeSlotAdapter adapter) {
        this.adapter = adapter;
    }
}

/*
 * Shows time slots as rows, each with a check box and an "HH:mm-HH:mm" label. At most one row is
 * checked. The selected index is kept in the adapter rather than in the slots, and each method
 * that changes it refreshes the list, so every getView sets the check state from that index.
 * setItems replaces the slots and the selection together.
 */
package com.sankuai.xmpp.conferenceroom;

import com.sankuai.xmpp.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import unnamed.TimeSlot;

/**
 * 时间段adapter
 */
class TimeSlotAdapter extends BaseAdapter {

    /**
     * -1 means no row is checked; any value that matches no position also leaves every row
     * unchecked.
     */
    private int selectedPosition = -1;

    /**
     * Package-visible and never null, and it is replaced as a whole by setItems.
     */
    final List<TimeSlot> items = new ArrayList<TimeSlot>();

    private Context context;

    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    public TimeSlotAdapter(Context context) {
        this.context = context;
    }

    /**
     * Copies the list so that later changes to the caller's list do not reach the rows, and null
     * gives an empty list; selectedPos is not checked against the new size.
     */
    public void setItems(List<TimeSlot> list, int selectedPos) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        selectedPosition = selectedPos;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.time_slot_item_view, null);
            TimeSlotViewHolder holder = new TimeSlotViewHolder(this);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.time_slot_check);
            holder.timeText = (TextView) convertView.findViewById(R.id.time_slot_time);
            convertView.setTag(holder);
        }
        TimeSlotViewHolder holder = (TimeSlotViewHolder) convertView.getTag();

        // Check state is set both ways on every bind, because a recycled row would otherwise keep
        // its earlier check.
        if (selectedPosition == position) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }

        TimeSlot entity = (TimeSlot) getItem(position);
        // The values are treated as epoch milliseconds and shown without a date, so a slot that
        // crosses midnight shows only its hours.
        Date startDate = new Date();
        startDate.setTime(entity.startTime);
        Date endDate = new Date();
        endDate.setTime(entity.endTime);
        String timeText = timeFormat.format(startDate) + "-" + timeFormat.format(endDate);
        holder.timeText.setText(timeText);

        return convertView;
    }
}

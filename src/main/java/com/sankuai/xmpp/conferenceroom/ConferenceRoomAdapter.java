/*
 * Binds a list of RoomAvailability records to reusable list rows, each showing a title, a detail
 * line, an end timestamp and a book button. setItems replaces the backing list and refreshes the
 * view. getView reuses rows through a RoomViewHolder kept in each row's tag, and reports book taps
 * to the ClickListener given to the constructor, passing along that row's record.
 */
package com.sankuai.xmpp.conferenceroom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.sankuai.xmpp.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import unnamed.ClickListener;
import unnamed.RoomAvailability;

/**
 * 会议室列表适配器
 */
public class ConferenceRoomAdapter extends BaseAdapter {
    /**
     * This list is public and mutable, and getCount and getView read it directly, so changes made
     * outside setItems only appear after notifyDataSetChanged.
     */
    public ArrayList<RoomAvailability> items = new ArrayList<>();
    private Context context;
    ClickListener clickListener;

    public ConferenceRoomAdapter(Context context, ClickListener clickListener) {
        this.context = context;
        this.clickListener = clickListener;
    }

    @Override
    public Object getItem(int position) {
        return getAvailability(position);
    }

    /**
     * The elements are copied into the adapter's own list, so later changes to the caller's list
     * are not shown. Passing null just empties the list.
     */
    public void setItems(ArrayList<RoomAvailability> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside 0 to getCount() - 1.
     */
    public RoomAvailability getAvailability(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RoomViewHolder holder;
        // The findViewById lookups run once per inflated row. A recycled row carries its holder in
        // the tag, so rebinding it skips the lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.conference_room_item, null);
            holder = new RoomViewHolder();
            holder.detailText = (TextView) convertView.findViewById(R.id.peopleNumber);
            holder.endTimeText = (TextView) convertView.findViewById(R.id.date);
            holder.bookButton = (Button) convertView.findViewById(R.id.book);
            holder.titleText = (TextView) convertView.findViewById(R.id.item_title);
            convertView.setTag(holder);
        } else {
            holder = (RoomViewHolder) convertView.getTag();
        }
        final RoomAvailability availability = getAvailability(position);
        // The listener is set on every bind because a recycled row may now show a different
        // position. The final availability captured here is the record the tap reports.
        holder.bookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(availability);
                }
            }
        });
        String title = availability.title;
        String detail = "";
        // A startTime of 0 means there is no start time, so the detail text starts empty.
        if (availability.startTime != 0) {
            SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
            Date startTime = new Date();
            startTime.setTime(availability.startTime);
            detail = format.format(startTime);
        }
        holder.titleText.setText(title);
        //时间、人数
        if (availability.timeRange != null) {
            // For example, a range of (4, 8) appends " 4-8人" after the formatted start time.
            detail = detail + " " + String.valueOf(availability.timeRange.first) + "-" + String.valueOf
                    (availability.timeRange.second) + "人";
        }
        // Codes 1, 2 and 12 add a TV, projector, or TV-or-projector note. Any other value adds
        // nothing.
        switch (availability.capacity) {
            case 1:
                detail = detail + "(有电视)";
                break;
            case 2:
                detail = detail + "(有投影仪)";
                break;
            case 12:
                detail = detail + "(有电视或投影仪)";
                break;
        }
        holder.detailText.setText(detail);

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String endTimeStr = "";
        Date date = new Date();
        // endTime is formatted without the zero check that startTime gets.
        date.setTime(availability.endTime);
        endTimeStr = format.format(date);
        holder.endTimeText.setText(endTimeStr);
        return convertView;
    }
}

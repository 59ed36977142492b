/*
 * Binds meeting-room entries to list rows. setRooms copies the given list into the adapter's own
 * list and refreshes the view. getView inflates a row or reuses one, keeps its child views in a
 * holder stored as the view tag, and fills in the name, area, capacity, device icon and free time
 * slots. The free slots are joined into one line that is ellipsized after layout, and their count
 * is shown in a two-color label. The showDate flag, fixed at construction, decides whether that
 * line starts with a date.
 */
package com.sankuai.xmpp.conferenceroom;

import com.sankuai.xmpp.R;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import unnamed.RoomListItem;

/**
 * 会议室Adapter
 */
public class RoomAdapter extends BaseAdapter {

    private Context context;

    /**
     * Used for every slot start and end, as a 24-hour clock in the default time zone.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

    /**
     * Used only for the date prefix of the first slot, and only when showDate is true.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * The adapter's own copy of the data, which setRooms replaces as a whole; it is never null, so
     * getCount is 0 before any data arrives.
     */
    private ArrayList<RoomListItem> rooms = new ArrayList<RoomListItem>();

    /**
     * When true, the joined free-time line begins with the first slot's date; later slots show
     * times only.
     */
    private boolean showDate;

    public RoomAdapter(Context context, boolean showDate) {
        this.context = context;
        this.showDate = showDate;
    }

    /**
     * Clearing and then copying means later changes to the caller's list do not reach the rows,
     * and a null argument leaves the list empty; notifyDataSetChanged makes the list view bind
     * again.
     */
    public void setRooms(ArrayList<RoomListItem> rooms) {
        this.rooms.clear();
        if (rooms != null) {
            this.rooms.addAll(rooms);
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return rooms.size();
    }

    @Override
    public Object getItem(int position) {
        return getRoom(position);
    }

    /**
     * A position outside 0..getCount()-1 makes ArrayList.get throw IndexOutOfBoundsException.
     */
    public RoomListItem getRoom(int position) {
        return rooms.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated, and its child views are looked up, once; the holder stored as its tag
        // lets recycled rows skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.room_item_view, null);
            RoomListItemViewHolder holder = new RoomListItemViewHolder(this);
            holder.roomNameText = (TextView) convertView.findViewById(R.id.room_list_item_meeting_room_name_text);
            holder.deviceIcon = (ImageView) convertView.findViewById(R.id.room_list_item_icon);
            holder.areaText = (TextView) convertView.findViewById(R.id.room_list_item_meeting_area);
            holder.capacityText = (TextView) convertView.findViewById(R.id.room_list_item_capacity_text);
            holder.freeCountText = (TextView) convertView.findViewById(R.id.room_list_item_free_count_text);
            holder.freeTimesText = (TextView) convertView.findViewById(R.id.room_list_item_free_times_text);
            holder.bookButton = (Button) convertView.findViewById(R.id.book_button);
            convertView.setTag(holder);
        }
        RoomListItemViewHolder holder = (RoomListItemViewHolder) convertView.getTag();
        RoomListItem room = rooms.get(position);
        holder.roomNameText.setText(room.roomName);
        holder.areaText.setText(room.areaName);
        holder.capacityText.setText(String.valueOf(room.capacity));

        // The row's room is stored on the button so code holding only the button can get the room;
        // it is set on every bind because rows are reused.
        holder.bookButton.setTag(room);

        // Device code 1 shows the video icon and 2 the audio icon, and any other value hides it;
        // each branch sets visibility, since a recycled row may keep the previous row's state.
        if (room.device == 1) {
            holder.deviceIcon.setVisibility(View.VISIBLE);
            holder.deviceIcon.setImageResource(R.drawable.meeting_room_item_video);
        } else if (room.device == 2) {
            holder.deviceIcon.setVisibility(View.VISIBLE);
            holder.deviceIcon.setImageResource(R.drawable.meeting_room_item_audio);
        } else {
            holder.deviceIcon.setVisibility(View.GONE);
        }

        // A null or empty slot list hides both free-time views; otherwise both are made visible
        // again, because a reused row may have hidden them.
        if (room.freeTimeList == null || room.freeTimeList.size() <= 0) {
            holder.freeCountText.setVisibility(View.GONE);
            holder.freeTimesText.setVisibility(View.GONE);
        } else {
            if (holder.freeCountText.getVisibility() != View.VISIBLE) {
                holder.freeCountText.setVisibility(View.VISIBLE);
            }
            if (holder.freeTimesText.getVisibility() != View.VISIBLE) {
                holder.freeTimesText.setVisibility(View.VISIBLE);
            }
            int size = room.freeTimeList.size();
            String timeRange = null;
            // Joins slots with three spaces and adds none after the last one; for example, with
            // showDate set and two slots the line reads like "yyyy-MM-dd 09:00-10:00
            // 14:00-15:00".
            for (int i = 0; i < size; i++) {
                // startTime and endTime are read as milliseconds since the epoch.
                Date start = new Date();
                start.setTime(room.freeTimeList.get(i).startTime);
                Date end = new Date();
                end.setTime(room.freeTimeList.get(i).endTime);
                if (timeRange == null) {
                    if (showDate) {
                        String dateText = dateFormat.format(start) + " ";
                        timeRange = dateText + timeFormat.format(start) + "-" + timeFormat.format(end);
                    } else {
                        timeRange = timeFormat.format(start) + "-" + timeFormat.format(end);
                    }
                } else {
                    timeRange += timeFormat.format(start) + "-" + timeFormat.format(end);
                }
                if (i != size - 1) {
                    timeRange += "   ";
                }
            }
            final String text = timeRange;
            final TextView timeText = holder.freeTimesText;
            // Ellipsize once the view has been measured
            timeText.post(new Runnable() {
                @Override
                public void run() {
                    String result = (String) TextUtils.ellipsize(text, timeText.getPaint(), timeText.getMeasuredWidth() - 10, TextUtils.TruncateAt.END);
                    timeText.setText(result);
                }
            });

            // For 3 slots the label is "3个空闲时段"; the span from 0 to 1, which is the count, is blue
            // and the rest is gray, and because the ranges come from countText.length() a
            // multi-digit count is colored in full.
            String countText = String.valueOf(room.freeTimeList.size());
            String countAllText = countText + "个空闲时段";
            SpannableString ss = new SpannableString(countAllText);
            //设置字体前景色
            ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.dodger_blue)), 0, countText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.common_dark_gray)), countText.length(), countAllText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            holder.freeCountText.setText(ss);
        }
        return convertView;
    }
}

/*
 * Backs the list of selectable time slots on `BookRoomActivity`, with radio-button style single
 * selection. It keeps each slot's `isSelected` flag on the `BookEntry` objects themselves. It also
 * disables slots the activity reports as starting soon, and when nothing is selected it
 * pre-selects the slot after a disabled one. Labels come from the activity's `formatTimeRange`.
 */
package com.sankuai.xmpp.roommanager;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sankuai.xmpp.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.BookEntry;

class TimeSlotAdapter extends BaseAdapter {
    final BookRoomActivity activity;
    List<BookEntry> slots = new ArrayList<BookEntry>();

    TimeSlotAdapter(BookRoomActivity activity) {
        this.activity = activity;
    }

    /**
     * A null argument empties the current list. Otherwise the caller's list is adopted by
     * reference, so later `clearSlots` calls and selection changes act on that same list.
     */
    public void setSlots(List<BookEntry> items) {
        if (null == items) {
            slots.clear();
        } else {
            slots = items;
        }
        this.notifyDataSetChanged();
    }

    public void clearSlots() {
        slots.clear();
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return slots.size();
    }

    @Override
    public Object getItem(int position) {
        return slots.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are reused: a new row stores its views in a `TimeSlotViewHolder` tag, and a
        // recycled row reads them back.
        TimeSlotViewHolder viewHolder;
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.book_room_detail_item, null);
            viewHolder = new TimeSlotViewHolder(this);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
            viewHolder.timeText = (TextView) convertView.findViewById(R.id.timeText);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (TimeSlotViewHolder) convertView.getTag();
        }
        final BookEntry entry = slots.get(position);
        viewHolder.timeText.setText(activity.formatTimeRange(entry.startTime, entry.endTime));
        viewHolder.timeText.setTextColor(activity.getResources().getColor(R.color.settings_item_high));
        if (entry.isSelected) {
            viewHolder.icon.setImageResource(R.drawable.radio_on);
        } else {
            viewHolder.icon.setImageResource(R.drawable.radio_off);
        }

        // A slot the activity reports as starting soon is deselected, greyed, given the "begin
        // soon" suffix and made unclickable. The click listener is removed because recycled rows
        // may still carry one.
        if (activity.isStartingSoon(entry.endTime)) {
            entry.isSelected = false;
            viewHolder.timeText.setTextColor(activity.getResources().getColor(R.color.book_room_selected));
            viewHolder.icon.setImageResource(R.drawable.radio_disable);
            viewHolder.timeText.setText(activity.formatTimeRange(entry.startTime, entry.endTime) + activity.getString(R.string.begin_soon));
            convertView.setOnClickListener(null);

            // 即将开始的时段不可选，若无选中项则默认选中下一个时段
            if (slots.size() > position + 1) {
                boolean anySelected = false;
                for (BookEntry other : slots) {
                    if (other.isSelected) {
                        anySelected = true;
                        break;
                    }
                }
                if (!anySelected) {
                    slots.get(position + 1).isSelected = true;
                }
            }
        } else {
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing every flag before setting this one keeps at most one slot selected.
                    for (BookEntry other : slots) {
                        other.isSelected = false;
                    }
                    entry.isSelected = true;
                    TimeSlotAdapter.this.notifyDataSetChanged();
                }
            });
        }
        return convertView;
    }

}

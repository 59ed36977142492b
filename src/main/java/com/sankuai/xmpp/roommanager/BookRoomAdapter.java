/*
 * Binds a list of room bookings to rows for MyBookRoomActivity. Each row shows room, area,
 * capacity, time range, title, an equipment icon, a check-in action and a cancel link. Row views
 * are recycled through a BookRoomViewHolder stored as the view's tag. A check-in tap calls the
 * activity's cancelBookEntry directly with CHECKIN. A cancel tap first opens an ActionDialog, and
 * cancelBookEntry with CANCELBOOKENTRY runs only from that dialog's onCancel callback.
 */
package com.sankuai.xmpp.roommanager;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sankuai.xmpp.R;
import com.sankuai.xmpp.utils.DxLog;

import java.util.ArrayList;
import java.util.List;

import unnamed.BookEventType;
import unnamed.RoomBookingView;

class BookRoomAdapter extends BaseAdapter {

    final MyBookRoomActivity activity;

    List<RoomBookingView> items = new ArrayList<RoomBookingView>();

    BookRoomAdapter(MyBookRoomActivity activity) {
        this.activity = activity;
    }

    public void setItems(List<RoomBookingView> entry) {
        // Keeps the caller's list itself, so removeEntry changes that list too. entry must not be
        // null, since getCount calls size on it.
        this.items = entry;
        notifyDataSetChanged();
    }

    /**
     * Removes only the first row whose entryId matches, and does nothing when no row matches.
     */
    public void removeEntry(long id) {
        for (RoomBookingView entry : items) {
            if (entry.entryId == id) {
                items.remove(entry);
                notifyDataSetChanged();
                // Leaving the loop right after remove is required, because continuing the for-each
                // over the modified ArrayList would throw ConcurrentModificationException.
                break;
            }
        }
    }

    /**
     * Linear search by entryId that returns null when no row matches.
     */
    public RoomBookingView findEntry(long id) {
        for (RoomBookingView entry : items) {
            if (entry.entryId == id) {
                return entry;
            }
        }

        return null;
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
        // The row position, not the booking's entryId, serves as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        BookRoomViewHolder holder = null;
        // Child views are inflated and looked up only for a fresh row. A recycled row reuses the
        // holder from its tag.
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.roommanager_test6_2, null);
            holder = new BookRoomViewHolder(this);
            holder.roomNameView = (TextView) convertView.findViewById(R.id.roommanager_roomname);
            holder.areaNameView = (TextView) convertView.findViewById(R.id.roommanager_area);
            holder.capacityView = (TextView) convertView.findViewById(R.id.roommanager_capacity);
            holder.timeView = (TextView) convertView.findViewById(R.id.roommanager_bookingtime);
            holder.statusView = (TextView) convertView.findViewById(R.id.roommanager_bookingmsg);
            holder.actionView = (TextView) convertView.findViewById(R.id.roommanager_checkin);
            holder.cancelView = (TextView) convertView.findViewById(R.id.roommanager_cancel);
            holder.equipIcon = (ImageView) convertView.findViewById(R.id.roommanager_video);
            convertView.setTag(holder);
        } else {
            holder = (BookRoomViewHolder) convertView.getTag();
        }

        // A recycled row may still show an earlier booking's state, so each branch below sets or
        // clears every property it touches.
        final RoomBookingView entry = items.get(position);
        try {
            holder.roomNameView.setText(entry.roomName);
            holder.areaNameView.setText(entry.areaName);
            holder.capacityView.setText(entry.capacity + "人");
            holder.timeView.setText(activity.formatTimeRange(entry.startTime, entry.endTime));
            holder.statusView.setText(entry.title);
            // equip 1 shows the video drawable, 2 shows the other drawable, and any other value
            // hides the icon.
            if (entry.equip == 1) {
                holder.equipIcon.setVisibility(View.VISIBLE);
                holder.equipIcon.setImageResource(R.drawable.myalert_icon_video);
            } else if (entry.equip == 2) {
                holder.equipIcon.setVisibility(View.VISIBLE);
                holder.equipIcon.setImageResource(R.drawable.myalert_icon_dell);
            } else {
                holder.equipIcon.setVisibility(View.GONE);
            }

            // Status 1 makes a styled, clickable check-in button. Status 2 shows plain checked
            // text with the background and click listener cleared. Any other status hides the
            // action.
            switch (entry.checkInStatus) {
                case 1:
                    holder.actionView.setVisibility(View.VISIBLE);
                    holder.actionView.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.myalert_button_checkin));
                    holder.actionView.setTextColor(activity.getResources().getColor(R.color.white));
                    holder.actionView.setOnClickListener(new View.OnClickListener() {
                        final BookRoomAdapter adapter = BookRoomAdapter.this;

                        public void onClick(View view) {
                            // The handler captures the final entry, so it acts on the booking
                            // bound in this call. Rebinding the row installs a new handler.
                            adapter.activity.cancelBookEntry(entry.entryId, BookEventType.CHECKIN);
                        }
                    });
                    holder.actionView.setText(activity.getResources().getString(R.string.roommanager_checkin));
                    break;
                case 2:
                    holder.actionView.setVisibility(View.VISIBLE);
                    holder.actionView.setBackgroundDrawable(null);
                    holder.actionView.setTextColor(activity.getResources().getColor(R.color.mycheckedin));
                    holder.actionView.setText(activity.getResources().getString(R.string.roommanager_checked));
                    holder.actionView.setOnClickListener(null);
                    break;
                default:
                    holder.actionView.setVisibility(View.GONE);
                    break;
            }

            holder.cancelView.setOnClickListener(new View.OnClickListener() {
                final BookRoomAdapter adapter = BookRoomAdapter.this;

                @Override
                public void onClick(View v) {
                    ActionDialogListener dialogListener = new ActionDialogListener() {

                        @Override
                        public void onConfirm(View view) {

                        }

                        @Override
                        public void onCancel(View view) {
                            adapter.activity.cancelBookEntry(entry.entryId, BookEventType.CANCELBOOKENTRY);
                        }
                    };
                    // The confirm slot gets R.string.cancel and the cancel slot gets
                    // R.string.confirm. As a result, the button labelled confirm fires onCancel,
                    // which cancels the booking, while the other button only dismisses the dialog.
                    // The empty message hides the message view.
                    ActionDialog actionDialog = new ActionDialog(activity, dialogListener, adapter.activity.getString(R.string.roommanager_deleteit), "", adapter.activity.getString(R.string.cancel), adapter.activity.getString(R.string.confirm));
                    actionDialog.show();
                }
            });

        } catch (Exception e) {
            // Any binding failure is logged and the row is still returned, possibly only partly
            // filled.
            DxLog.logForObject(this, e.getMessage());
        }
        return convertView;
    }

}

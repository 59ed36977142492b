package com.sankuai.xmpp;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import unnamed.ChatSession;
import unnamed.ChatType;
import unnamed.GroupedMemberAdapter;
import unnamed.RefreshRoomEvent;
import unnamed.RoomListEvent;
import unnamed.SelectionListener;
import unnamed.SortableItem;
import unnamed.Subscribe;

/**
 * Lists group rooms. Tapping one opens that room's chat directly, with no multi-select.
 */
public class SelectPeersActivity$SelectRoomFragment extends BaseListFragment implements SelectionListener {
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        SelectPeersActivity activity = (SelectPeersActivity) this.getActivity();
        activity.getBottomBar().setButtonText(R.string.confirm);
        activity.getBottomBar().setIndicator(R.drawable.scan_indicator);
        activity.hideScrollBar();
        this.getListView().setBackgroundColor(Color.WHITE);
        this.getListView().setDivider(null);
        // Requested only after the activity exists. The answer comes to onQueryRoomList.
        backgroundBus.post(new RefreshRoomEvent());
    }

    @Subscribe
    public void onQueryRoomList(RoomListEvent event) {
        // The adapter is created on the first result and reused for later ones.
        if (this.getListAdapter() == null) {
            this.setListAdapter(new GroupedMemberAdapter(this.getActivity(), false));
        }
        List<Long> rooms = new ArrayList<Long>();
        List<Long> originRooms = new ArrayList<Long>();
        if (event.rooms != null) {
            for (SortableItem room : event.rooms) {
                // Rooms with an empty or null name go to the second list. Named rooms go to the
                // first.
                if (TextUtils.isEmpty(room.name)) originRooms.add(Long.valueOf(room.id));
                else rooms.add(Long.valueOf(room.id));
            }
        }
        ((GroupedMemberAdapter) this.getListAdapter()).setData(rooms, originRooms);
    }


    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // No header here, so position is passed straight to the adapter. Rows that are not rooms
        // give null and are ignored.
        Long roomId = (Long)getListAdapter().getItem(position);
        if (roomId != null) {
            Intent intent = new Intent(this.getActivity().getIntent());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setClass(getActivity(), MUChatActivity.class);
            intent.putExtra("dxId", new ChatSession(roomId, 0, 0, ChatType.groupchat, (short) 1));
            startActivity(intent);
        }
    }

    @Override
    public void scrollToTop() {
        ListView listView = this.getListView();
        if (listView != null) {
            // Jumps to row 12 first so the smooth scroll animates over at most twelve rows.
            if (listView.getFirstVisiblePosition() > 12) {
                listView.setSelection(12);
            }
            listView.smoothScrollToPosition(0);
        }
    }
}

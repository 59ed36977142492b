package com.sankuai.xmpp;

import android.view.View;
import android.widget.ListView;

/**
 * Toolbar tap handler that scrolls the room list back to its first row.
 */
class RoomListFragment$1 implements View.OnClickListener {
    final RoomListFragment fragment;

    RoomListFragment$1(RoomListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        ListView listview = fragment.getListView();
        if (listview != null) {
            // Jumping to row 12 first caps the smooth scroll at 12 rows. From row 300 it jumps to
            // 12, then animates to 0.
            if (listview.getFirstVisiblePosition() > 12)
                listview.setSelection(12);
            listview.smoothScrollToPosition(0);
        }
    }
}

package com.sankuai.xmpp;

import android.view.View;
import android.widget.ListView;

/**
 * Toolbar tap handler that scrolls the contact list back to its first row.
 */
class RosterListFragment$5 implements View.OnClickListener {
    final RosterListFragment fragment;

    RosterListFragment$5(RosterListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        ListView listView = fragment.getListView();
        if (listView != null) {
            // Jumping to row 12 first keeps the smooth scroll to at most 12 rows, however far down
            // the list is.
            if (listView.getFirstVisiblePosition() > 12)
                listView.setSelection(12);
            listView.smoothScrollToPosition(0);
        }
    }
}

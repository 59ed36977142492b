package com.sankuai.xmpp;

import android.content.Intent;
import android.view.View;

import unnamed.PermissionHelper;

/**
 * Groups shortcut in the header; logs the tap, then opens the room list screen.
 */
class RosterListFragment$3 implements View.OnClickListener {
    final RosterListFragment fragment;

    RosterListFragment$3(RosterListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        PermissionHelper.getInstance().logEvent(fragment, "contacts_group");
        Intent intent = new Intent(fragment.getActivity(), RoomListActivity.class);
        fragment.startActivity(intent);
    }
}

package com.sankuai.xmpp;

import android.content.Intent;
import android.view.View;

import unnamed.PermissionHelper;

/**
 * Organization shortcut in the header; logs the tap before opening OrgActivity.
 */
class RosterListFragment$2 implements View.OnClickListener {
    final RosterListFragment fragment;

    RosterListFragment$2(RosterListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        PermissionHelper.getInstance().logEvent(fragment, "contacts_org");
        Intent intent = new Intent(fragment.getActivity(), OrgActivity.class);
        fragment.startActivity(intent);
    }
}

package com.sankuai.xmpp;

import android.content.Intent;
import android.view.View;

import unnamed.PermissionHelper;

/**
 * Subscription shortcut, shown only for account type 1; logs the tap, then opens
 * SubscriptionActivity.
 */
class RosterListFragment$4 implements View.OnClickListener {
    final RosterListFragment fragment;

    RosterListFragment$4(RosterListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        PermissionHelper.getInstance().logEvent(fragment, "contacts_sub");
        Intent intent = new Intent(fragment.getActivity(), SubscriptionActivity.class);
        fragment.startActivity(intent);
    }
}

package com.sankuai.xmpp;

import android.content.Intent;
import android.view.View;

import com.sankuai.xmpp.search.SearchActivity;

/**
 * Header search field handler: opens SearchActivity with a fade in place of the default
 * transition.
 */
class RosterListFragment$1 implements View.OnClickListener {
    final RosterListFragment fragment;

    RosterListFragment$1(RosterListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Intent searchIntent = new Intent(fragment.getActivity(), SearchActivity.class);
        // The category value is passed through unchanged; it is not read here.
        searchIntent.putExtra("categories", 23);
        fragment.startActivityForResult(searchIntent, 0);
        fragment.getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}

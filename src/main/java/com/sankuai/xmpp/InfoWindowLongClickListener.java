/*
 * Long-pressing the info window forwards the location through shareLocation and returns true, so
 * the long press counts as consumed.
 */
package com.sankuai.xmpp;

import android.view.View;

class InfoWindowLongClickListener implements android.view.View.OnLongClickListener {

	InfoWindowLongClickListener(InfoWindowAdapter contentsAdapter) {
        adapter = contentsAdapter;
    }

    @Override
    public boolean onLongClick(View v) {
        adapter.presenter.shareLocation();
        return true;
    }

    final InfoWindowAdapter adapter;
}

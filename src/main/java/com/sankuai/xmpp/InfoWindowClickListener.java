/*
 * Handles a tap on the info window's save button: it opens the shown position in a map app when
 * the activity has locationInfo, and otherwise shows the dx_expired_location_message toast.
 */
package com.sankuai.xmpp;

import android.view.View;
import android.widget.Toast;

class InfoWindowClickListener implements android.view.View.OnClickListener {

	InfoWindowClickListener(InfoWindowAdapter contentsAdapter) {
        adapter = contentsAdapter;
    }

    @Override
    public void onClick(View view) {
        if (adapter.presenter.activity.locationInfo != null) {
            adapter.presenter.openInMapApp(adapter.presenter.positionInfo);
        } else {
            Toast.makeText(adapter.presenter.activity, R.string.dx_expired_location_message, Toast.LENGTH_SHORT).show();
        }
    }

    final InfoWindowAdapter adapter;
}

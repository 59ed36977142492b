/*
 * Launches the map app the user picked from the chooser built by
 * LocationMapPresenter.openInMapApp, passing the activity's locationInfo and the target position.
 */
package com.sankuai.xmpp;

import android.content.DialogInterface;

import com.sankuai.xmpp.message.location.PositionInfo;
import com.sankuai.xmpp.utils.MapApp;

import java.util.List;

class AppChooserClickListener implements DialogInterface.OnClickListener {

	AppChooserClickListener(LocationMapPresenter presenter, List mapApps, PositionInfo positionInfo) {
        this.presenter = presenter;
        apps = mapApps;
        this.positionInfo = positionInfo;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // An index at or past the list size is ignored; the index matches apps because the dialog
        // items were built in list order.
        if (which < apps.size()) {
            MapApp mapApp = (MapApp) apps.get(which);
            mapApp.launch(presenter.activity, presenter.activity.locationInfo, positionInfo);
        }
    }

	final LocationMapPresenter presenter;

    final List apps;

	final PositionInfo positionInfo;
}

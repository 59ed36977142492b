/*
 * Builds the marker's info window for LocationMapPresenter: it shows the position name, wires the
 * save button to open the location in a map app, and wires a long press to forward it. The save
 * button is also stored on the activity.
 */
package com.sankuai.xmpp;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.model.Marker;
import com.sankuai.xmpp.utils.DxLog;

/**
 * Builds the info window shown above the location marker.
 */
class InfoWindowAdapter implements AMap.InfoWindowAdapter {

    InfoWindowAdapter(LocationMapPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        DxLog.logForObject(this, "=======getInfoWindow==========");
        // A new view is inflated on every call, so the listeners and the activity's saveButton are
        // replaced each time the window is built.
        View infoWindow = LayoutInflater.from(presenter.activity).inflate(R.layout.dx_location_window_layout, null);
        TextView description = (TextView) infoWindow.findViewById(R.id.description);
        description.setText(presenter.positionInfo.getName());
        presenter.activity.saveButton = (RelativeLayout) infoWindow.findViewById(R.id.saveButton);
        // Without locationInfo on the activity the button is disabled, and InfoWindowClickListener
        // still checks for that case.
        if (presenter.activity.locationInfo == null) {
            presenter.activity.saveButton.setEnabled(false);
        }
        presenter.activity.saveButton.setOnClickListener(new InfoWindowClickListener(this));

        infoWindow.setOnLongClickListener(new InfoWindowLongClickListener(this));
        return infoWindow;
    }

    @Override
    public View getInfoContents(Marker marker) {
        DxLog.logForObject(this, "=======getInfoContents==========");
        return null;
    }

    final LocationMapPresenter presenter;
}

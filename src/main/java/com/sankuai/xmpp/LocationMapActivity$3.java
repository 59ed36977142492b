package com.sankuai.xmpp;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.model.Marker;

class LocationMapActivity$3 implements AMap.InfoWindowAdapter {
    final LocationMapActivity activity;

    LocationMapActivity$3(LocationMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Returning null keeps the default bubble frame; only its contents are customised below.
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // With no title (empty or null address), no contents view is built.
        if (TextUtils.isEmpty(marker.getTitle())) {
            return null;
        }
        TextView textView = new TextView(activity);
        // -2 is WRAP_CONTENT for both sides. The width is capped by mapbubble_max_width so long
        // addresses wrap.
        textView.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
        textView.setMaxWidth(activity.getResources().getDimensionPixelSize(R.dimen.mapbubble_max_width));
        textView.setText(marker.getTitle());
        return textView;
    }
}

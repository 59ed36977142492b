package com.sankuai.xmpp.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.sankuai.xmpp.R;

/**
 * Footer under the member grid of the group detail screen: the group's name, description, QR
 * code, its switches (top, notify, permanent) and the leave/dissolve actions.
 */
public class GridFootView extends LinearLayout {

    public GridFootView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_group_detail_footer, this, true);
    }
}

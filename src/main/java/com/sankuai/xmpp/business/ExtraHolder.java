/*
 * Holds an extra-field row's views, including the view with id header that is shown on the last
 * extra, plus the VcardField last bound, or null.
 */
package com.sankuai.xmpp.business;

import android.view.View;
import android.widget.TextView;

import unnamed.VcardField;

class ExtraHolder extends ViewHolder {
    public VcardField link;
    public TextView nameView;
    public TextView labelView;
    public View divider;
    public View footerView;

    ExtraHolder(BusinessProfileAdapter owner) {
        super(owner);
    }
}

/*
 * Holds a contact row's name, phone and divider views, plus the VcardItem last bound to the row,
 * or null when that item was null.
 */
package com.sankuai.xmpp.business;

import android.view.View;
import android.widget.TextView;

import unnamed.VcardItem;

class ContactHolder extends ViewHolder {
    public VcardItem contact;
    public TextView nameView;
    public TextView phoneView;
    public View divider;

    ContactHolder(BusinessProfileAdapter owner) {
        super(owner);
    }
}

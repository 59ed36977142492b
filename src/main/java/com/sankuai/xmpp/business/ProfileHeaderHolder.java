/*
 * Holds the profile header's avatar, name, subtitle and id views, which are looked up once when
 * the header is inflated.
 */
package com.sankuai.xmpp.business;

import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

class ProfileHeaderHolder extends ViewHolder {
    public SimpleDraweeView avatarView;
    public TextView nameView;
    public TextView subtitleView;
    public TextView idView;

    ProfileHeaderHolder(BusinessProfileAdapter owner) {
        super(owner);
    }
}

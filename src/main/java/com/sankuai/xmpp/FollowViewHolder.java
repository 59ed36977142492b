/*
 * Holds a follow row's subviews, stored as the row view's tag.
 */
package com.sankuai.xmpp;

import android.widget.ImageView;
import android.widget.TextView;

final class FollowViewHolder {
    TextView nameView;
    ImageView avatarView;
    ImageView badgeView;
    TextView followStatus;
}

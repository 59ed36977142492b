/*
 * Caches a collected-message row's time text and container, tagged on the row by
 * MessageCollectAdapter.
 */
package com.sankuai.xmpp;

import android.view.ViewGroup;
import android.widget.TextView;

final class ItemViewHolder {

    TextView timeText;

    ViewGroup container;
}

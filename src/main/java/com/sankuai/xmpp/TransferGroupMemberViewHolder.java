/*
 * Caches the thumbnail, title, summary and check box views of one row, together with the adapter
 * that owns it.
 */
package com.sankuai.xmpp;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

final class TransferGroupMemberViewHolder {
    ImageView thumbnail;
    TextView title;
    TextView summary;
    CheckBox checkBox;
    final TransferGroupMemberAdapter owner;

    TransferGroupMemberViewHolder(TransferGroupMemberAdapter adapter) {
        this.owner = adapter;
    }
}

package com.sankuai.xmpp;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

final class ItemViewHolder2 {
    ImageView thumbnail;
    TextView title;
    TextView summary;
    CheckBox checkBox;
    final TransferGroupMemberAdapter owner;

    ItemViewHolder2(TransferGroupMemberAdapter adapter) {
        this.owner = adapter;
    }
}

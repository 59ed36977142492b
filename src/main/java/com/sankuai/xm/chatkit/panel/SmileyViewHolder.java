/*
 * Caches a grid cell's views in the cell's tag; name stays null when the adapter uses the
 * icon-only layout.
 */
package com.sankuai.xm.chatkit.panel;

import android.widget.ImageView;
import android.widget.TextView;

class SmileyViewHolder {
    ImageView icon;// 表情图标
    TextView name;// 表情文字描述
    final SmileyGridAdapter adapter;

    SmileyViewHolder(SmileyGridAdapter adapter) {
        super();
        this.adapter = adapter;
    }
}

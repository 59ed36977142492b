/*
 * Backs one grid page of big smileys. It copies the given keys into its own list, so positions
 * index straight into that list for getItem, getSmileyAt and getItemId. For each cell it inflates
 * the big-smiley layout only when no recycled view is passed in. It then fills the icon and the
 * name from the owning panel's smiley pack provider.
 */
package com.sankuai.xm.chatkit.panel;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import unnamed.ChatLayoutIds;
import unnamed.ChatViewIds;

/**
 * 大表情@单页
 */
class BigSmileyGridAdapter extends BaseAdapter {
    private List<String> smileys = new ArrayList<String>();
    final BigSmileysPanel smileyPanel;

    @Override
    public Object getItem(int i) {
        return getSmileyAt(i);
    }

    public BigSmileyGridAdapter(BigSmileysPanel smileyPanel, List smileys) {
        this.smileyPanel = smileyPanel;
        // addAll copies the element references into this adapter's own list, so later adds or
        // removes on the caller's list do not change this page.
        this.smileys.addAll(smileys);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), ChatLayoutIds.xmui_big_smiley, null);
        }
        String smiley = getSmileyAt(position);

        ((ImageView) convertView.findViewById(ChatViewIds.smiley_icon)).setImageDrawable(smileyPanel.smileyPack.provider.getDrawable(smiley));
        ((TextView) convertView.findViewById(ChatViewIds.smiley_name)).setText(smileyPanel.smileyPack.provider.getAlternateText(smiley));
        convertView.setTag(getSmileyAt(position));
        return convertView;
    }

    @Override
    public int getCount() {
        return smileys.size();
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public String getSmileyAt(int position) {
        // A position outside 0..size-1 throws IndexOutOfBoundsException.
        return smileys.get(position);
    }
}

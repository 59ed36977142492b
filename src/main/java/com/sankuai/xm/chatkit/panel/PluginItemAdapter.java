/*
 * Shows plugin entries as grid cells. ArrayAdapter inflates the plugin item layout, reuses
 * recycled views and writes the item's toString into the name view. getView then overwrites that
 * with the item's name and sets its icon.
 */
package com.sankuai.xm.chatkit.panel;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import unnamed.ChatLayoutIds;
import unnamed.ChatViewIds;
import unnamed.NamedIcon;

/**
 * 插件适配器
 */
final class PluginItemAdapter extends ArrayAdapter<NamedIcon> {
    public PluginItemAdapter(Context context, List<NamedIcon> plugins) {
        super(context, ChatLayoutIds.xmui_plugin_item, ChatViewIds.plugin_name, plugins);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = super.getView(position, convertView, parent);

        ((ImageView) convertView.findViewById(ChatViewIds.plugin_icon)).setImageDrawable(getItem(position).icon);
        ((TextView) convertView.findViewById(ChatViewIds.plugin_name)).setText(getItem(position).name);

        return convertView;
    }
}

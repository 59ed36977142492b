/*
 * Splits plugins into ViewPager pages. Each page is a 4-column GridView from the plugin panel
 * layout, with a PluginItemAdapter over that page's list. Clicks and long presses turn the grid
 * position into a plugin id and pass it to the panel's listeners, which are checked at event time.
 * Pages are added to and removed from the container directly, and the returned GridView is what
 * isViewFromObject matches.
 */
package com.sankuai.xm.chatkit.panel;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.List;

import unnamed.ChatLayoutIds;
import unnamed.ChatViewIds;
import unnamed.NamedIcon;

/**
 * 插件@Page
 */
class PluginPagerAdapter extends PagerAdapter {
    private List<List<NamedIcon>> pages;
    final PluginsPanel pluginsPanel;


    PluginPagerAdapter(PluginsPanel pluginsPanel, List pages) {
        this.pluginsPanel = pluginsPanel;
        // The page list is kept by reference, so getCount follows later changes to it.
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    public View createPage(ViewGroup container, final int page) {
        // Uses the panel's Context for both the adapter and the inflater, not the container's.
        PluginItemAdapter adapter = new PluginItemAdapter(pluginsPanel.getContext(), pages.get(page));

        View rootView = LayoutInflater.from(pluginsPanel.getContext()).inflate(ChatLayoutIds.xmui_plugin_panel, null);
        GridView gridView = (GridView) rootView.findViewById(ChatViewIds.plugin_gridview);

        gridView.setNumColumns(4);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 每页 8 个插件
                int pluginId = position + page * 8;
                if (pluginsPanel.clickListener != null) {
                    pluginsPanel.clickListener.onPluginClick(pluginId);
                }

            }
        });
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Example: the third cell (position 2) on the second page (page 1) gives 2 + 1 * 8
                // = 10. Ids line up with a flat plugin list only when every earlier page holds
                // exactly 8 entries.
                int pluginId = position + page * 8;
                // Without a long-click listener this returns false, so the press is left
                // unconsumed.
                return pluginsPanel.longClickListener != null ?
                        pluginsPanel.longClickListener.onPluginLongClick(pluginId) : false;
            }
        });

        container.addView(gridView, -1, -2);
        return gridView;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return createPage(container, position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }
}

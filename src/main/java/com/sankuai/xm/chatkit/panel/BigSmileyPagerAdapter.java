/*
 * Pages a list of smiley-key lists for a ViewPager. Each page is a 4-column GridView built on
 * demand with its own BigSmileyGridAdapter, added to the container, and removed again in
 * destroyItem. Taps and long presses look up the key through that page's adapter. They pass it,
 * with the panel's smiley pack, to the panel's listeners, which are read at event time.
 * instantiateItem returns the GridView itself, so isViewFromObject can match by identity.
 */
package com.sankuai.xm.chatkit.panel;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.List;

import unnamed.ChatLayoutIds;

/**
 * 大表情@Page
 */
class BigSmileyPagerAdapter extends PagerAdapter {
    private List<List<String>> pages;
    final BigSmileysPanel smileyPanel;

    BigSmileyPagerAdapter(BigSmileysPanel smileysPanel, List pages) {
        this.smileyPanel = smileysPanel;
        // The list is kept by reference, not copied, so getCount follows any later change to the
        // caller's list.
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    public View createPage(ViewGroup container, int position) {
        final BigSmileyGridAdapter adapter = new BigSmileyGridAdapter(smileyPanel, pages.get(position));

        GridView gridView = (GridView) View.inflate(container.getContext(), ChatLayoutIds.xmui_smiley_grid, null);

        gridView.setNumColumns(4);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String key = adapter.getSmileyAt(position);
                if (smileyPanel.clickListener != null) {
                    smileyPanel.clickListener.onSmileyClick(key, smileyPanel.smileyPack);
                }
            }
        });
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                String key = adapter.getSmileyAt(position);
                // With no long-click listener this returns false, so the press is not consumed and
                // the grid treats it as unhandled.
                return smileyPanel.longClickListener != null ?
                        smileyPanel.longClickListener.onSmileyLongClick(key, smileyPanel.smileyPack) : false;
            }
        });

        // -1 and -2 are ViewGroup.LayoutParams MATCH_PARENT and WRAP_CONTENT, so the page fills
        // the width and takes the height of its rows.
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

/*
 * Shows a grid of fixed search categories, each cell pairing an icon from a hard-coded drawable
 * array with a label from the search_grid_labels string array. A cell layout is inflated only when
 * the grid offers no recycled view. Child views are found through a per-cell cache stored in the
 * cell's tag, so findViewById runs at most once per child for each cell.
 */
package com.sankuai.xmpp.search;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sankuai.xmpp.R;

import unnamed.SparseArrayCompat;

/**
 * 搜索结果GridView adapter
 */
public class SearchGridAdapter extends BaseAdapter {
    /**
     * getCount comes from the label array, but getView and getItem read this array at the same
     * position, so the resource must not list more labels than there are icons here.
     */
    private int[] icons = {R.drawable.uisearch_chats, R.drawable.uisearch_groups, R.drawable.uisearch_singles,
            R.drawable.uisearch_masschat_plaza, R.drawable.uisearch_subscribe};
    private String[] labels;
    private Context context;

    public SearchGridAdapter(Context context) {
        this.context = context;
        labels = this.context.getResources().getStringArray(R.array.search_grid_labels);
    }

    @Override
    public int getCount() {
        return labels.length;
    }

    @Override
    public Object getItem(int position) {
        // The item is the drawable resource id for the position, boxed as an Integer.
        return icons[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.conversation_slide_list_item, null);
        }
        ImageView icon = findCachedView(convertView, R.id.conversation_slide_list_item_icon);
        TextView label = findCachedView(convertView, R.id.conversation_slide_list_item_title);
        icon.setImageResource(icons[position]);
        label.setText(labels[position]);
        // Hides the bottom view of every third cell, e.g. position 2 gives 3 % 3 == 0; the else
        // branch is needed because a recycled cell may still carry GONE from an earlier position.
        if ((position + 1) % 3 == 0) {
            findCachedView(convertView, R.id.conversation_slide_list_item_bottom).setVisibility(View.GONE);
        } else {
            findCachedView(convertView, R.id.conversation_slide_list_item_bottom).setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /** Finds the view for the passed key using the view's tag */
    private <T extends View> T findCachedView(View parent, int resId) {
        // The cell's tag holds a SparseArrayCompat of child views keyed by resource id. The tag must not
        // be used for anything else, or the cast below fails.
        SparseArrayCompat<View> viewHolder;
        // A freshly inflated cell has no tag yet, so its cache is created and attached on the
        // first lookup.
        if (parent.getTag() == null) {
            viewHolder = new SparseArrayCompat<View>();
            parent.setTag(viewHolder);
        } else {
            viewHolder = (SparseArrayCompat<View>) parent.getTag();
        }
        View view = (T) viewHolder.get(resId);
        // On a miss the view is found once and cached, so later calls for the same cell and id
        // skip the tree search.
        if (view == null) {
            view = parent.findViewById(resId);
            viewHolder.put(resId, view);
        }
        return (T) view;
    }
}

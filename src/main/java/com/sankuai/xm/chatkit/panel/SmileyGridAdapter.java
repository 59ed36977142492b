/*
 * Adapts one page of small smiley texts to grid cells. When a delete button is wanted, an empty
 * string is appended as its marker, and getView draws the delete icon for that marker and the
 * provider's drawable for every other item. Whether cells show names is decided once, from the
 * first item's alternate text, so every cell on a page uses the same layout.
 */
package com.sankuai.xm.chatkit.panel;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import unnamed.ChatDrawableIds;
import unnamed.ChatViewIds;
import unnamed.ChatLayoutIds;
import unnamed.CollectionUtils;

class SmileyGridAdapter extends BaseAdapter {
    /**
     * The page entries are copied into this list, so appending the delete marker never touches the
     * page list passed in.
     */
    private List<String> items = new ArrayList<String>();
    private boolean showNames;
    final SmallSmileysPanel panel;

    @Override
    public Object getItem(int position) {
        return getSmiley(position);
    }

    public SmileyGridAdapter(SmallSmileysPanel panel, List<String> items, boolean hasDeleteButton) {
        super();
        this.panel = panel;
        this.items.addAll(items);
        if (hasDeleteButton) {
            // The empty string marks the delete cell. The click handler in SmileyPagerAdapter
            // checks for the same value.
            this.items.add("");
        }

        // Runs after the marker is appended. Only the first item decides, so a page whose first
        // smiley has no alternate text shows no names at all.
        showNames = hasNamedSmileys();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View root = null;
        SmileyViewHolder holder;

        // The layout choice is fixed for the adapter, so a recycled convertView always has the
        // matching holder in its tag.
        if (convertView == null) {
            holder = new SmileyViewHolder(this);

            if (showNames) {
                root = View.inflate(parent.getContext(), ChatLayoutIds.xmui_small_smiley_text, null);
                holder.name = (TextView) root.findViewById(ChatViewIds.smiley_name);
            } else {
                root = View.inflate(parent.getContext(), ChatLayoutIds.xmui_small_smiley, null);
            }

            holder.icon = (ImageView) root.findViewById(ChatViewIds.smiley_icon);

            root.setTag(holder);
        } else {
            root = convertView;
            holder = (SmileyViewHolder) root.getTag();
        }

        String item = getSmiley(position);
        if ("".equals(item)) {
            holder.icon.setImageResource(ChatDrawableIds.xmui_ic_del_btn);
            // The delete cell hides its name view when the layout has one.
            if (holder.name != null) {
                holder.name.setVisibility(View.GONE);
            }
        } else {
            holder.icon.setImageDrawable(panel.smileyPack.provider.getDrawable(item));
        }

        // This runs for the delete marker as well, setting the text on the name view that was just
        // hidden.
        if (holder.name != null) {
            holder.name.setText(panel.smileyPack.provider.getAlternateText(item));
        }

        return root;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public String getSmiley(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private boolean hasNamedSmileys() {
        // False for an empty list, which gives the icon-only layout.
        return !CollectionUtils.isNullOrEmpty(items) && !TextUtils.isEmpty(panel.smileyPack.provider.getAlternateText(items.get(0)));
    }
}

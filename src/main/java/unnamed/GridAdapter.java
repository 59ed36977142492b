/*
 * Lays out MicroAppItem entries in a grid and pads the list with null placeholders up to a
 * multiple of four, so the last row is full. setItems keeps the real items in items and the padded
 * list in displayItems. getCount, getItem and getItemViewType all read displayItems, and a null
 * entry is drawn as an empty cell. getItemView inflates or reuses cells, loads icons through the
 * injected ImageLoader, and shows a number badge, a dot or nothing, chosen by the item's showType
 * and count.
 */
package unnamed;

import com.sankuai.xmpp.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sankuai.xmpp.utils.IntentUtils;

import java.util.ArrayList;

import roboguice.RoboGuice;

public class GridAdapter extends BaseAdapter {

    private final int noneViewType = -1;
    private final int itemViewType = 0;
    private final int emptyViewType = 1;
    public ArrayList<MicroAppItem> items = new ArrayList<MicroAppItem>();
    /**
     * Holds the items followed by trailing null placeholders. Every position-based method reads
     * this list, not items.
     */
    private ArrayList<MicroAppItem> displayItems = new ArrayList<MicroAppItem>();
    private final Context context;
    private final LayoutInflater inflater;
    private View.OnClickListener clickListener;

    public GridAdapter(Context context, View.OnClickListener clickListener) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.clickListener = clickListener;
    }

    @Override
    public int getCount() {
        return displayItems.size();
    }

    @Override
    public int getViewTypeCount() {
        // Two types are used: item and empty. Adapters must return view types from 0 to this count
        // minus one, which itemViewType 0 and emptyViewType 1 satisfy.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (displayItems.get(position) == null) {
            return emptyViewType;
        }
        return itemViewType;
    }

    @Override
    public Object getItem(int position) {
        return displayItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setItems(final ArrayList<MicroAppItem> items) {
        this.items.clear();
        this.displayItems.clear();
        if (items != null) {
            this.displayItems.addAll(items);
            this.items.addAll(items);
            // With 6 items, 6 % 4 = 2, so 4 - 2 = 2 nulls are added and displayItems holds 8
            // entries. With 8 items the remainder is 0 and no padding is added. An empty or null
            // list gives no entries at all.
            int numF = this.items.size() % 4;
            if (numF != 0) {
                for (int i = 0; i < 4 - numF; ++i) {
                    this.displayItems.add(null);
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getItemView(position, convertView, parent);
    }

    public View getItemView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        final int type = getItemViewType(position);
        if (type == itemViewType) {
            GridItemHolder item = null;
            if (convertView != null) {
                item = (GridItemHolder) convertView.getTag();
            }
            // A fresh cell is inflated when there is no view to reuse or when the reused view
            // carries no GridItemHolder tag.
            if (convertView == null || item == null) {
                item = new GridItemHolder(this);
                view = inflater.inflate(R.layout.item_micro_app, parent, false);
                item.iconView = (ImageView) view.findViewById(R.id.micro_app_icon);
                item.titleView = (TextView) view.findViewById(R.id.micro_app_name);
                item.actionIcon = (ImageView) view.findViewById(R.id.eliminate);
                item.markIcon = (ImageView) view.findViewById(R.id.mark_icon);
                item.countText = (TextView) view.findViewById(R.id.count_text);
                item.dotIcon = (ImageView) view.findViewById(R.id.dot_icon);
                item.badgeContainer = (FrameLayout) view.findViewById(R.id.badge_container);
                view.setTag(item);
            }
            final MicroAppItem app = (MicroAppItem) getItem(position);
            // The action icon carries its item as a tag, so one shared click listener can tell
            // which app was tapped. The icon is still set INVISIBLE on every bind.
            if (clickListener != null) {
                item.actionIcon.setTag(app);
                item.actionIcon.setOnClickListener(clickListener);
            }
            item.actionIcon.setVisibility(View.INVISIBLE);
            // A non-empty icon string is loaded through the ImageLoader from the RoboGuice
            // injector at 120 by 120. An empty one gets the default drawable, so a reused cell
            // does not keep the old icon.
            if (!IntentUtils.isEmpty(app.icon)) {
                RoboGuice.getInjector(context).getInstance(ImageLoader.class).load(app.icon).resize(120, 120).into(item.iconView);
            }else{
                item.iconView.setImageResource(R.drawable.uvwapp_default_icon);
            }

            if (app.isNew) {
                item.markIcon.setVisibility(View.VISIBLE);
            } else {
                item.markIcon.setVisibility(View.GONE);
            }
            // In number mode a count of 5 shows "5" on the round background, 42 shows "42" on the
            // long one, and 150 shows "99+" on the long one. Point mode shows only a dot when the
            // count is positive. Any other showType hides both the count and the dot.
            if (IntentUtils.isEqual("number", app.showType)) {
                item.dotIcon.setVisibility(View.GONE);
                if (app.count > 0) {
                    item.badgeContainer.setVisibility(View.VISIBLE);
                    item.countText.setVisibility(View.VISIBLE);
                    if (app.count >= 10) {
                        item.countText.setBackgroundResource(R.drawable.unread_bg_long);
                    } else {
                        item.countText.setBackgroundResource(R.drawable.unread_bg_round);
                    }
                    if (app.count >= 100) {
                        item.countText.setText("99+");
                    } else {
                        item.countText.setText(String.valueOf(app.count));
                    }
                } else {
                    item.countText.setVisibility(View.GONE);
                }
            } else if (IntentUtils.isEqual("point", app.showType)) {
                item.countText.setVisibility(View.GONE);
                if (app.count > 0) {
                    item.badgeContainer.setVisibility(View.VISIBLE);
                    item.dotIcon.setVisibility(View.VISIBLE);
                } else {
                    item.dotIcon.setVisibility(View.GONE);
                }
            } else {
                item.countText.setVisibility(View.GONE);
                item.dotIcon.setVisibility(View.GONE);
            }
            item.titleView.setText(app.name);
        } else if (emptyViewType == type) {
            // Empty cells are inflated only when there is no view to reuse, and they are never
            // rebound. Their inner views are hidden, so the cell shows nothing.
            if (view == null) {
                view = inflater.inflate(R.layout.item_view_empty, parent, false);
                view.findViewById(R.id.count_text).setVisibility(View.INVISIBLE);
                view.findViewById(R.id.dot_icon).setVisibility(View.INVISIBLE);
                view.findViewById(R.id.micro_app_icon).setVisibility(View.INVISIBLE);
                view.findViewById(R.id.micro_app_name).setVisibility(View.INVISIBLE);
            }
        }
        return view;
    }

    /**
     * Returns the live list of real items, without padding. displayItems changes only when
     * setItems runs.
     */
    public ArrayList<MicroAppItem> getItems() {
        return items;
    }
}

/*
 * Caches the views of one GridAdapter item cell, stored as the cell view's tag, so a reused cell
 * is rebound without new findViewById lookups. It also records the adapter that built it.
 */
package unnamed;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * and here is the Holder class..
 */
public class GridItemHolder {
    public ImageView iconView = null;
    public TextView titleView = null;
    public ImageView actionIcon;
    public ImageView markIcon;
    public TextView countText;
    public ImageView dotIcon;
    public FrameLayout badgeContainer;
    final GridAdapter adapter;

    public GridItemHolder(GridAdapter adapter) {
        this.adapter = adapter;
    }
}

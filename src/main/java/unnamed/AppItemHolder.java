/*
 * Caches the four views of one AppListAdapter row, so getItemView can rebind a recycled row from
 * its tag without new findViewById lookups. It also keeps the adapter that built it.
 */
package unnamed;

import android.widget.Button;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * and here is the Holder class..
 */
public class AppItemHolder {
    public TextView nameText;
    public TextView descriptionText;
    public SimpleDraweeView iconView;
    public Button actionButton;
    final AppListAdapter adapter;

    public AppItemHolder(AppListAdapter adapter) {
        this.adapter = adapter;
    }
}

/*
 * Plugin panel that shows the list of named icons given at construction and reports each tap, by
 * position, to an optional selection listener. Long presses are not handled.
 */
package unnamed;

import android.content.Context;

import com.sankuai.xm.chatkit.panel.PluginPanelBase;

import java.util.List;

public class ItemPanelView extends PluginPanelBase {

    private ItemSelectionListener listener;
    private List<NamedIcon> items;

    public ItemPanelView(Context context, List<NamedIcon> items) {
        super(context);
        this.items = items;
    }

    public ItemPanelView setListener(ItemSelectionListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public List<NamedIcon> getPlugins() {
        return this.items;
    }

    @Override
    public void onPluginClick(int index) {
        if (listener != null) {
            listener.onIndexChanged(ItemPanelView.this, index);
        }
    }

    @Override
    public boolean onPluginLongClick(int index) {
        // Long presses are always reported as not handled.
        return false;
    }
}

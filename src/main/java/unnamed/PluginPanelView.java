/*
 * Send panel that opens its extra-panel layout to a fixed 210 dp height, converted by dpToPx, in
 * smiley or plugin mode and collapses it to 0 in every other mode. Mode changes and events are
 * then passed on to an optional listener.
 */
package unnamed;

import android.content.Context;
import android.view.ViewGroup;

import com.sankuai.xm.chatkit.panel.InputMode;
import com.sankuai.xm.chatkit.panel.PanelEvent;
import com.sankuai.xm.chatkit.panel.SendPanelBase;

public class PluginPanelView extends SendPanelBase {

    /**
     * The initializer runs after super(context) returns, so getContext is usable here.
     */
    private final int defaultHeight = FileSizeFormatter.dpToPx(getContext(), 210.0f);
    private PluginPanelListener listener;

    public PluginPanelView(Context context) {
        super(context);
    }

    @Override
    protected void onModeChanged(InputMode mode) {
        switch (mode) {
            case SMILEYS:
            // Both modes share the same fixed height. No keyboard height is tracked.
            case PLUGINS: {
                setPanelHeight(defaultHeight);
                break;
            }
            default: {
                setPanelHeight(0);
                break;
            }
        }
        if (listener != null) {
            listener.onStateChanged(PluginPanelView.this, mode);
        }
    }

    @Override
    protected void onEvent(PanelEvent type) {
        if (listener != null) {
            listener.onOperation(PluginPanelView.this, type);
        }
    }

    private void setPanelHeight(int height) {
        ViewGroup panel = getSendPanel().getExtraPanelLayout();
        ViewGroup.LayoutParams params = panel.getLayoutParams();
        // Layout params are reset only when the height really changes, so repeated mode changes
        // with the same height do not trigger a new layout.
        if (params.height != height) {
            params.height = height;
            panel.setLayoutParams(params);
        }
    }
}

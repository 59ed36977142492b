/*
 * Callbacks that relay mode changes and panel events from a PluginPanelView.
 */
package unnamed;

import com.sankuai.xm.chatkit.panel.InputMode;
import com.sankuai.xm.chatkit.panel.PanelEvent;

public interface PluginPanelListener {

    void onStateChanged(PluginPanelView panel, InputMode mode);

    void onOperation(PluginPanelView panel, PanelEvent type);
}

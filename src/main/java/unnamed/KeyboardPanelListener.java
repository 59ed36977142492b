/*
 * Callbacks from KeyboardPanelController for mode changes and panel events, and for each accepted
 * keyboard height that differs from the stored one.
 */
package unnamed;

import com.sankuai.xm.chatkit.panel.InputMode;
import com.sankuai.xm.chatkit.panel.PanelEvent;

public interface KeyboardPanelListener {
    void onStateChanged(KeyboardPanelController panel, InputMode mode);

    void onOperation(KeyboardPanelController panel, PanelEvent type);

    void onHeightChanged(KeyboardPanelController panel, int height);
}

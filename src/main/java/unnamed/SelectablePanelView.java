/*
 * Custom panel driven by a TreeNodeList configuration. It reports node taps and switches to an
 * optional PanelSelectionListener and tells the host given by the base class whenever its
 * configuration changes. isPanelVisible returns the keyboardEnabled flag, isPanelEnabled returns
 * the emojiEnabled flag, and getPanelView returns the stored configuration. A configuration change
 * reaches the host only through updateConfig, and only after setSwitchListener has stored the
 * host.
 */
package unnamed;

import android.content.Context;

import com.sankuai.xm.chatkit.panel.CustomPanelBase;
import com.sankuai.xm.chatkit.panel.PanelSwitchListener;
import com.sankuai.xm.chatkit.widget.TreeNode;
import com.sankuai.xm.chatkit.widget.TreeNodeList;

public class SelectablePanelView extends CustomPanelBase {

    /**
     * Returned by isPanelEnabled. It defaults to true, while keyboardEnabled defaults to false.
     */
    private boolean emojiEnabled = true;
    private boolean keyboardEnabled = false;
    /**
     * Node list returned by getPanelView. It stays null with the one-argument constructor until
     * setConfig or updateConfig supplies one.
     */
    private TreeNodeList keyboardConfig;
    private PanelSelectionListener listener;
    /**
     * Set by the base class through setSwitchListener. Before that, configuration updates are
     * stored but nobody is notified.
     */
    private PanelSwitchListener host;

    public SelectablePanelView(Context context) {
        super(context);
    }

    public SelectablePanelView(Context context, boolean keyboardEnabled, boolean emojiEnabled, TreeNodeList keyboardConfig) {
        super(context);
        this.keyboardEnabled = keyboardEnabled;
        this.emojiEnabled = emojiEnabled;
        this.keyboardConfig = keyboardConfig;
    }

    @Override
    protected void setSwitchListener(PanelSwitchListener listener) {
        this.host = listener;
    }

    public SelectablePanelView setListener(PanelSelectionListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Keeps both current flags and replaces only the node list.
     */
    public void setConfig(TreeNodeList config) {
        updateConfig(this.keyboardEnabled, this.emojiEnabled, config);
    }

    public void updateConfig(boolean keyboardEnabled, boolean emojiEnabled, TreeNodeList config) {
        this.keyboardEnabled = keyboardEnabled;
        this.emojiEnabled = emojiEnabled;
        this.keyboardConfig = config;

        // Notifies the host with this panel so it can pick up the new configuration through the
        // getters.
        if (host != null) {
            host.onPanelSwitched(SelectablePanelView.this);
        }
    }

    @Override
    public boolean isPanelVisible() {
        return keyboardEnabled;
    }

    @Override
    public TreeNodeList getPanelView() {
        return keyboardConfig;
    }

    @Override
    public boolean isPanelEnabled() {
        return this.emojiEnabled;
    }

    @Override
    public boolean handleMatch(TreeNodeList parent, TreeNode current, TreeNode child) {
        if (listener != null) {
            return listener.onItemSwitch(SelectablePanelView.this, current, child);
        }
        return false;
    }

    @Override
    public void handle(TreeNodeList list, TreeNode node) {
        if (listener != null) {
            listener.onItemClick(SelectablePanelView.this, node);
        }
    }
}

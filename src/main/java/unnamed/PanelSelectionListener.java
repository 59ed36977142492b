/*
 * Callbacks for item taps and switches in a SelectablePanelView. For a switch, the listener's
 * return value becomes the panel's result.
 */
package unnamed;

import com.sankuai.xm.chatkit.widget.TreeNode;

public interface PanelSelectionListener {
    void onItemClick(SelectablePanelView panel, TreeNode item);

    boolean onItemSwitch(SelectablePanelView panel, TreeNode item, TreeNode child);
}

/*
 * A TreeNodeHandler that can also be told to refresh.
 */
package com.sankuai.xm.chatkit.panel;

import com.sankuai.xm.chatkit.widget.TreeNodeHandler;

public interface PanelRefreshable extends TreeNodeHandler {

    void refresh();

}

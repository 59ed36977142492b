/*
 * Abstract base for a custom panel. Subclasses supply a TreeNodeList view, report whether the
 * panel is visible and enabled, and accept a PanelSwitchListener. Tree node handling comes from
 * TreeNodeHandler.
 */
package com.sankuai.xm.chatkit.panel;

import android.content.Context;

import com.sankuai.xm.chatkit.widget.TreeNodeHandler;
import com.sankuai.xm.chatkit.widget.TreeNodeList;

/**
 * 自定义面板基类
 */
public abstract class CustomPanelBase extends BasePanel implements TreeNodeHandler {

    public CustomPanelBase(Context context) {
        super(context);
    }

    protected abstract void setSwitchListener(PanelSwitchListener listener);

    public abstract boolean isPanelVisible();
    public abstract boolean isPanelEnabled();

    /**
     * 获取自定义面板视图
     *
     * @return 自定义面板视图
     */
    public abstract TreeNodeList getPanelView();

}

/*
 * Abstract plugin panel that supplies the plugin list and takes plugin clicks and long presses by
 * id; the pager uses 8 per page.
 */
package com.sankuai.xm.chatkit.panel;

import android.content.Context;

import java.util.List;

import unnamed.NamedIcon;

/**
 * 插件面板基类，插件可分多页，每页 8 个
 */
public abstract class PluginPanelBase extends BasePanel implements PluginClickListener, PluginLongClickListener{

    public PluginPanelBase(Context context) {
        super(context);
    }

    /**
     * 获取插件列表 {@code List<NamedIcon>}
     */
    public abstract List<NamedIcon> getPlugins();
}

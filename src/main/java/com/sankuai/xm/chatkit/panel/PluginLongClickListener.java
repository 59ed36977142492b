/*
 * Gets a long-pressed plugin's id; true marks the press handled.
 */
package com.sankuai.xm.chatkit.panel;

public interface PluginLongClickListener {


    boolean onPluginLongClick(int pluginId);
}

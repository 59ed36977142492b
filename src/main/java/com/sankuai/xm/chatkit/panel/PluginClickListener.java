/*
 * Receives a clicked plugin's id, computed from page and position.
 */
package com.sankuai.xm.chatkit.panel;

public interface PluginClickListener {


    void onPluginClick(int pluginId);
}

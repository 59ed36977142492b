/*
 * Receives the CustomPanelBase involved in a panel switch.
 */
package com.sankuai.xm.chatkit.panel;

public interface PanelSwitchListener {


    void onPanelSwitched(CustomPanelBase panelBase);
}

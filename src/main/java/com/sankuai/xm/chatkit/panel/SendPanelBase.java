/*
 * Base for the send panel. Package code binds a SendPanel, then forwards input mode changes and
 * panel events to it. Subclasses handle these in onModeChanged and onEvent.
 */
package com.sankuai.xm.chatkit.panel;

import android.content.Context;

/**
 * 发送面板基类 <p/>
 * 发送面板提供输入模式切换接口，通过监听事件来处理不同模式之间的切换
 *
 * {@link InputPanel#setMode(InputMode)}
 */
public abstract class SendPanelBase extends BasePanel {

    public SendPanelBase(Context context) {
        super(context);
    }

    private InputMode mode;

    /* package */ void bindSendPanel(SendPanel sendPanel) {
        // The field is set before onPanelBound runs, so the hook can already use getSendPanel.
        this.sendPanel = sendPanel;
        onPanelBound();
    }

    protected void onPanelBound() {

    }


    private SendPanel sendPanel;

    public SendPanel getSendPanel() {
        return sendPanel;
    }

    /**
     * 不允许重写<p/>
     * 输入模式改变时通知面板
     *
     * @param mode 输入模式
     */
    final void setMode(InputMode mode) {
        // A repeated mode is ignored, so onModeChanged fires only on a real change; mode starts
        // null, so the first non-null mode always fires.
        if (this.mode != mode) {
            this.mode = mode;
            onModeChanged(mode);
        }
    }

    final void dispatchEvent(PanelEvent panelEvent) {
        onEvent(panelEvent);
    }

    protected int getEventHeight(PanelEvent event) {
        // The default reports 0 for every event.
        return 0;
    }

    protected abstract void onModeChanged(InputMode mode);

    /** 输入事件
     *  @param panelEvent {@code PanelEvent}
     *
     */
    protected abstract void onEvent(PanelEvent panelEvent);

}

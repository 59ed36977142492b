package com.sankuai.xm.chatkit.panel;

/**
 * Receives mode changes and PanelEvents coming from the input panel.
 */
public interface InputPanelListener {

    /**
     * 模式切换回调，如：录音模式，键盘模式，文本输入
     * @param inputMode 文本输入模式
     */
    void onModeChanged(InputMode inputMode);

    /**
     * 输入事件
     * @param event {@code PanelEvent}
     */
    void onEvent(PanelEvent event);
}

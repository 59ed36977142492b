/*
 * Events a panel can raise: sending, opening or closing the plugin and smiley panels, switching
 * voice or text input, changing tab, focusing the edit box.
 */
package com.sankuai.xm.chatkit.panel;

public enum PanelEvent {


    SEND,

    /**
     * 激活插件面板
     */
    OPEN_PLUGINS,
    /**
     * 关闭插件面板
     */
    CLOSE_PLUGINS,
    /**
     * 切换到语音输入
     */
    SWITCH_VOICE,
    /**
     * 切换到文本输入
     */
    SWITCH_TEXT,
    /**
     * 切换面板标签
     */
    CHANGE_PANEL,
    /**
     * 获得文本输入焦点
     */
    FOCUS_EDIT,
    /**
     * 激活表情面板
     */
    OPEN_SMILEYS,
    /**
     * 关闭表情面板
     */
    CLOSE_SMILEYS,

}

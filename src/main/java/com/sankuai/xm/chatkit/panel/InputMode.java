package com.sankuai.xm.chatkit.panel;

/**
 * 输入模式 文本输入 语音输入 插件区 表情区
 */
public enum InputMode {
    /**
     * Compared by identity in SendPanelBase.setMode, so setting the same mode twice notifies only
     * once.
     */
    IDEL,
    TEXT,
    VOICE,
    PLUGINS,
    SMILEYS
}

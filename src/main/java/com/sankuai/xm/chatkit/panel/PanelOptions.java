/*
 * Has no fields or settings, only a public no-argument constructor.
 */
package com.sankuai.xm.chatkit.panel;

/**
 * 表情选择面板的样式配置
 */
public class PanelOptions {

    public PanelOptions() {
    }
}

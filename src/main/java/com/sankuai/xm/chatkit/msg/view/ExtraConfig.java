/*
 * Adds an optional PanelProcessorChain to BaseConfig's flags; it stays null until setExtra, which
 * returns this for chaining.
 */
package com.sankuai.xm.chatkit.msg.view;

import unnamed.PanelProcessorChain;

/**
 * 配置
 */
public class ExtraConfig extends BaseConfig{
    /**
     * 额外处理器链
     */
    private PanelProcessorChain extra;

    public ExtraConfig setExtra(PanelProcessorChain extra) {
        this.extra = extra;
        return this;
    }

    public PanelProcessorChain getExtra() {
        return extra;
    }
}

/*
 * Content settings: an extra PanelProcessorChain plus an enabled flag that defaults to true. Its
 * own setters return ContentConfig, but the inherited BaseConfig setters return BaseConfig, so a
 * chain must call the subclass setters first.
 */
package com.sankuai.xm.chatkit.msg.view;

import unnamed.PanelProcessorChain;

/**
 * 内容配置
 */
public class ContentConfig extends BaseConfig{
    /**
     * 额外处理器链
     */
    private PanelProcessorChain extra;
    /**
     * 是否允许按配置策略显示
     */
    private boolean enabled = true;

    public ContentConfig setExtra(PanelProcessorChain extra) {
        this.extra = extra;
        return this;
    }

    public PanelProcessorChain getExtra() {
        return extra;
    }

    public ContentConfig setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public boolean isEnabled() {
        return enabled;
    }
}

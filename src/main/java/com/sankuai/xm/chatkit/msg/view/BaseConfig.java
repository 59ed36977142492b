package com.sankuai.xm.chatkit.msg.view;

/**
 * 视图配置基类
 */
public class BaseConfig {
    /**
     * 是否允许点击
     */
    private boolean clickable;
    /**
     * 是否允许长按
     */
    private boolean longClickable;


    /**
     * Base of view configs. Setters return this for chaining, and both flags default to false.
     */
    public BaseConfig setClickable(boolean clickable) {
        this.clickable = clickable;
        return this;
    }

    public boolean isClickable() {
        return clickable;
    }

    public BaseConfig setLongClickable(boolean longClickable) {
        this.longClickable = longClickable;
        return this;
    }

    public boolean isLongClickable() {
        return longClickable;
    }
}

/*
 * Carries a width and height for a control on top of BaseConfig's flags. Both default to
 * LayoutParams.WRAP_CONTENT, so the stored values may be pixel sizes or the negative LayoutParams
 * constants.
 */
package com.sankuai.xm.chatkit.msg.view;

import android.view.ViewGroup.LayoutParams;

/**
 * 控件大小配置基类
 */
public class LayoutSizeConfig extends BaseConfig{
    /**
     * 宽度
     */
    private int width = LayoutParams.WRAP_CONTENT;
    /**
     * 高度
     */
    private int height = LayoutParams.WRAP_CONTENT;

    public LayoutSizeConfig setWidth(int width) {
        this.width = width;
        return this;
    }

    public int getWidth() {
        return width;
    }

    public LayoutSizeConfig setHeight(int height) {
        this.height = height;
        return this;
    }

    public int getHeight() {
        return height;
    }
}

/*
 * Adds one size value to BaseConfig's flags; it starts at LayoutParams.WRAP_CONTENT until setSize
 * replaces it.
 */
package com.sankuai.xm.chatkit.msg.view;

import android.view.ViewGroup.LayoutParams;

/**
 * 文本视图大小配置
 */
public class TextSizeConfig extends BaseConfig{
    /**
     * 大小
     */
    private int size = LayoutParams.WRAP_CONTENT;

    public TextSizeConfig setSize(int size) {
        this.size = size;
        return this;
    }

    public int getSize() {
        return size;
    }
}

/*
 * Adds an integer index to BaseConfig's flags; it is 0 until setIndex.
 */
package com.sankuai.xm.chatkit.msg.view;

/**
 * 索引配置
 */
public class IndexConfig extends BaseConfig{
    /**
     * 索引
     */
    private int index;

    public IndexConfig setIndex(int index) {
        this.index = index;
        return this;
    }

    public int getIndex() {
        return index;
    }
}

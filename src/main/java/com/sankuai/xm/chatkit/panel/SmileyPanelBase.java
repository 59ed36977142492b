/*
 * Abstract smiley panel. A subclass must list the smiley groups and say whether smileys are
 * enabled. It receives big-smiley clicks and long presses, send clicks and text inserts. Optional
 * maps keyed by group give parsers, display adapters and layout options, and each returns null by
 * default.
 */
package com.sankuai.xm.chatkit.panel;

import android.content.Context;

import java.util.List;
import java.util.Map;

import unnamed.SmileyGroup;

/**
 * 表情面板扩展的基类，由开发者实现
 */
public abstract class SmileyPanelBase extends BasePanel implements
        BigSmileyClickListener,
        SmileyLongClickListener,
        PanelInputListener {


    public SmileyPanelBase(Context context) {
        super(context);
    }

    protected abstract boolean isSmileyEnabled();

    /**
     * 表情分类列表 <- 必须实现
     */
    public abstract List<SmileyGroup> getSmileyCategories();

    /**
     * 大表情解析器，按表情分类索引
     */
    protected Map<SmileyGroup, SmileyParser> getSmileyParsers() {
        return null;
    }

    /**
     * 大表情展示的Adapter列表，若使用默认的大表情展示Adapter，这里可以不实现
     */
    protected Map<SmileyGroup, SmileyStyle> getSmileyAdapters() {
        return null;
    }

    /**
     * 大表情UI布局相关的配置，若使用默认的大表情展示，这里可以不实现
     */
    protected Map<SmileyGroup, PanelOptions> getSmileyOptions() {
        return null;
    }

}

package com.sankuai.xm.chatkit.panel;

import unnamed.SmileyGroup;

/**
 * Receives a clicked big smiley's string together with its group.
 */
public interface BigSmileyClickListener {

    /**
     * 大表情点击监听
     * @param smiley
     * @param pack
     */
    void onSmileyClick(String smiley, SmileyGroup pack);
}

/*
 * Handles a big-smiley long press; true marks the press consumed.
 */
package com.sankuai.xm.chatkit.panel;

import unnamed.SmileyGroup;

public interface SmileyLongClickListener {

    /**
     * 大表情长按事件
     * @param key 大表情Key
     */
    boolean onSmileyLongClick(String key, SmileyGroup smileyPackage);
}

/*
 * Callbacks that report a row's text by position, when the text changes or is set.
 */
package com.sankuai.xmpp.views;

/**
 * Item文本变化监听器
 */
public interface ItemTextListener {


    void onItemTextChanged(int pos, String text);

    void onItemTextSet(int pos, String text);
}

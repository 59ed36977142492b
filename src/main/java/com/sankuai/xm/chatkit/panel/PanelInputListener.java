/*
 * Callbacks for a send click and for text to insert.
 */
package com.sankuai.xm.chatkit.panel;

public interface PanelInputListener {

    void onSendClick();

    void onInsertText(CharSequence text);
}

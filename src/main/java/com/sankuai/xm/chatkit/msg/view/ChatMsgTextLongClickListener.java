/*
 * Long-press callback for text, given the view and raw text; returns a boolean.
 */
package com.sankuai.xm.chatkit.msg.view;

import android.view.View;

public interface ChatMsgTextLongClickListener {

    /**
     * text标签被长按
     *
     * @param rawText
     */

    public boolean onTextLongClick(View view, String rawText);
}

/*
 * Long-press callback for custom message content, passing the view and untyped data; returns a
 * boolean.
 */
package com.sankuai.xm.chatkit.msg.view;

import android.view.View;

public interface ChatMsgObjectLongClickListener {

    /**
     * 自定义消息内容被长按
     *
     * @param data
     */
    public boolean onObjectLongClick(View view, Object data);
}

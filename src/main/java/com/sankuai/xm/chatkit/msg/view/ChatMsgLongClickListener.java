/*
 * Single callback receiving the message view that was long-pressed; returns nothing.
 */
package com.sankuai.xm.chatkit.msg.view;

import android.view.View;

public interface ChatMsgLongClickListener {
	/**
	 * 消息被长按
	 * 
	 * @param view
	 */
	public void onMsgLongClick(View view);
}

/*
 * Single callback receiving the message view that was clicked; returns nothing.
 */
package com.sankuai.xm.chatkit.msg.view;

import android.view.View;

public interface ChatMsgClickListener {
	/**
	 * 消息被点击
	 * 
	 * @param view
	 */
	public void onMsgClick(View view);
}

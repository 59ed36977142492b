/*
 * Single callback receiving the status view that was clicked; returns nothing.
 */
package com.sankuai.xm.chatkit.msg.view;

import android.view.View;

public interface ChatMsgStatusClickListener {
	/**
	 * 状态被点击
	 * 
	 * @param view
	 */
	public void onStatusClick(View view);
}

/*
 * Single callback receiving the avatar view that was clicked; returns nothing.
 */
package com.sankuai.xm.chatkit.msg.view;

import android.view.View;

public interface ChatMsgAvatarClickListener {
	/**
	 * 头像被点击
	 * 
	 * @param view
	 */
	public void onAvatarClick(View view);
}

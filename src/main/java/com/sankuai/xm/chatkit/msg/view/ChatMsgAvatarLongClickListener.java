/*
 * Single callback receiving the avatar view that was long-pressed; returns nothing.
 */
package com.sankuai.xm.chatkit.msg.view;

import android.view.View;

public interface ChatMsgAvatarLongClickListener {

	/**
	 * 头像被长按
	 * 
	 * @param view
	 */
	public void onAvatarLongClick(View view);
}

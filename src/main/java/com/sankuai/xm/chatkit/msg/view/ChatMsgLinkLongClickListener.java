/*
 * Link long-press callback given the view and target URL; returns a boolean.
 */
package com.sankuai.xm.chatkit.msg.view;

import android.view.View;

public interface ChatMsgLinkLongClickListener {
	/**
	 * Link标签被长按
	 * 
	 * @param targetUrl
	 */
	public boolean onLinkLongClick(View view, String targetUrl);
}

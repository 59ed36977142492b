/*
 * Link click callback given the view, link text and target URL.
 */
package com.sankuai.xm.chatkit.msg.view;

import android.view.View;

public interface ChatMsgLinkClickListener {
	/**
	 * Link标签被点击
	 * 
	 * @param targetUrl
	 */
	public void onLinkClick(View view, String linkText, String targetUrl);
}

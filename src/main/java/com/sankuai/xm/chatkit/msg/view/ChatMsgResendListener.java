/*
 * Resend callback that receives the view it was triggered from.
 */
package com.sankuai.xm.chatkit.msg.view;

import android.view.View;

public interface ChatMsgResendListener {
	/**
	 * 重发
	 * 
	 * @param view
	 */
	public void onResend(View view);
}

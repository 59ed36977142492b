package com.sankuai.xm.chatkit.msg.view;

import android.view.View;

/**
 * Callback for a tap on text, with raw and processed forms.
 */
public interface ChatMsgTextClickListener {
	/**
	 * text标签被点击
	 * 
	 * @param rawText
	 * @param processedText
	 */
	public void onTextClick(View view, String rawText, String processedText);
}

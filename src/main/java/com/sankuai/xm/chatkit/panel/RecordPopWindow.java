/*
 * Frame layout that inflates the record pop-up layout into itself and switches between VISIBLE and
 * GONE. Only VISIBLE counts as showing, so show() turns an INVISIBLE window VISIBLE, while hide()
 * leaves an INVISIBLE window unchanged.
 */
package com.sankuai.xm.chatkit.panel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import unnamed.ChatLayoutIds;

/**
 * 录音pop window
 * 
 *
 */
public class RecordPopWindow extends FrameLayout {

	public RecordPopWindow(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public RecordPopWindow(Context context) {
		super(context);
		initView();
	}

	public RecordPopWindow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public void hide() {
		if (isShowing()) {
			setVisibility(View.GONE);
		}
	}

	public void show() {
		if (!isShowing()) {
			setVisibility(View.VISIBLE);
		}
	}

	public boolean isShowing() {
		return getVisibility() == View.VISIBLE;
	}

	private void initView() {
		LayoutInflater.from(getContext()).inflate(
				ChatLayoutIds.xmui_record_pop_window, this, true);
	}
}

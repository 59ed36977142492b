/*
 * Lets a multi-line edit box scroll its own text inside a scrolling parent. A touch listener acts
 * only when the text is taller than the view. It tells the parent not to intercept on press, lets
 * it intercept again on lift, and also lets it intercept during a move once the finger leaves the
 * view's vertical span. The listener returns false, so the normal EditText handling, such as
 * cursor placement and text scrolling, still runs.
 */
package com.sankuai.xmpp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

public class ScrollConflictEditTextView extends EditText {

    public ScrollConflictEditTextView(Context context) {
        super(context);
        setupScrollConflict();
    }

    public ScrollConflictEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupScrollConflict();
    }

    public ScrollConflictEditTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupScrollConflict();
    }

    public void setupScrollConflict() {
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Line count times line height estimates the text height. For example, 5 lines of
                // 40 px give 200, which is more than a 180 px view, so the handling applies.
                if (getLineCount() * getLineHeight() > getHeight()) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            v.getParent().requestDisallowInterceptTouchEvent(true);
                            break;
                        case MotionEvent.ACTION_UP:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            int[] location = new int[2];
                            // Gets the view's top in window coordinates. A move whose raw Y falls
                            // above the top or below top plus height returns the gesture to the
                            // parent.
                            ScrollConflictEditTextView.this.getLocationInWindow(location);
                            if (event.getRawY() < location[1]) {
                                v.getParent().requestDisallowInterceptTouchEvent(false);
                            } else if (event.getRawY() > location[1] + getHeight()) {
                                v.getParent().requestDisallowInterceptTouchEvent(false);
                            }
                            break;
                    }
                }
                return false;
            }
        });
    }

}

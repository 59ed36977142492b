package com.sankuai.xmpp.views;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.TextView;

/**
 * Text view that handles link taps itself: a tap on a URL goes to linkListener first (true means
 * it was handled), and a long press on a link goes to longPressListener and stops the click that
 * would follow on release.
 */
public class LinkTextView extends TextView {

    LinkClickHandler linkListener = null;
    LinkLongClickHandler longPressListener = null;
    boolean longPressed;

    private LinkLongPressTask longPressTask;

    public LinkTextView(Context context) {
        super(context);
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    public LinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    public LinkTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        CharSequence text = getText();
        if (text instanceof Spannable) {
            Spannable buffer = (Spannable) text;
            int action = event.getAction();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                Layout layout = getLayout();
                if (layout == null) {
                    return true;
                }
                int x = (int) event.getX() - getTotalPaddingLeft() + getScrollX();
                int y = (int) event.getY() - getTotalPaddingTop() + getScrollY();
                int off = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
                ClickableSpan[] spans = buffer.getSpans(off, off, ClickableSpan.class);
                if (spans.length != 0) {
                    if (action == MotionEvent.ACTION_UP) {
                        removeCallbacks(longPressTask);
                        if (longPressed) {
                            Selection.removeSelection(buffer);
                            setPressed(false);
                            return true;
                        }
                        String url = spans[0] instanceof URLSpan ? ((URLSpan) spans[0]).getURL() : null;
                        if (!TextUtils.isEmpty(url)) {
                            boolean handled = linkListener != null && linkListener.handleLinkClick(url);
                            if (!handled) {
                                spans[0].onClick(this);
                            }
                            Selection.removeSelection(buffer);
                        } else if (!(spans[0] instanceof URLSpan)) {
                            spans[0].onClick(this);
                            Selection.removeSelection(buffer);
                        }
                        setPressed(false);
                    } else {
                        longPressed = false;
                        setPressed(true);
                        if (longPressTask == null) {
                            longPressTask = new LinkLongPressTask(this);
                        }
                        postDelayed(longPressTask, ViewConfiguration.getLongPressTimeout());
                        Selection.setSelection(buffer, buffer.getSpanStart(spans[0]), buffer.getSpanEnd(spans[0]));
                    }
                    return true;
                }
            } else if (action == MotionEvent.ACTION_CANCEL) {
                removeCallbacks(longPressTask);
                Selection.removeSelection(buffer);
            }
        }
        super.onTouchEvent(event);
        return false;
    }

    public void setOnLinkClickListener(LinkClickHandler listener) {
        linkListener = listener;
    }

    public void setOnLongLinkClickListener(LinkLongClickHandler listener) {
        longPressListener = listener;
    }
}

/*
 * Handles taps on clickable spans in the text itself rather than leaving them to
 * LinkMovementMethod alone. A press on a span selects and presses it and schedules a
 * LinkLongPressTask after the system long-press timeout. Lifting the finger cancels that task and,
 * unless consumed is already set, passes a URLSpan's URL to the click listener, falling back to
 * the span's own onClick. Touches that miss every span go to TextView's normal handling.
 */
package com.sankuai.xm.chatkit.widget;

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

public class LinkTextView extends TextView{

    OnLinkClickListener linkClickListener = null;
    OnLinkLongClickListener longLinkClickListener = null;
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


    /**
     * One task instance, created on the first press and reused for every later long press.
     */
    private LinkLongPressTask longPressCallback;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        CharSequence text = getText();
        if (text instanceof Spannable) {
            Spannable buffer = (Spannable) text;
            int action = event.getAction();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                int x = (int) event.getX();
                int y = (int) event.getY();

                Layout layout = getLayout();
                // Without a layout the offset can't be computed, so the event is taken with no
                // action.
                if (layout == null)
                    return true;
                // Converts view coordinates to layout coordinates: x 50 with left padding 10 and
                // scrollX 0 gives 40, which is then mapped to a line and a character offset.
                x -= getTotalPaddingLeft();
                y -= getTotalPaddingTop();
                x += getScrollX();
                y += getScrollY();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);

                // Only spans covering that exact offset are found; when several overlap, spans[0]
                // is the one used.
                ClickableSpan[] spans = buffer.getSpans(off, off, ClickableSpan.class);

                if (spans.length != 0) {
                    if (action == MotionEvent.ACTION_UP) {

                        if (consumed) {
                            //已经有长按事件触发
                            cancelLinkLongPress();
                            Selection.removeSelection(buffer);
                            setPressed(false);
                            return true;
                        }
                        cancelLinkLongPress();
                        // Only a URLSpan with a non-empty URL leads to a click; for any other span
                        // the up event just cancels the long press and clears the pressed state.
                        String url = null;
                        if (spans[0] instanceof URLSpan) {
                            url = ((URLSpan)spans[0]).getURL();
                        }
                        if (!TextUtils.isEmpty(url)) {
                            boolean ret = false;
                            if (linkClickListener != null) {
                                ret = linkClickListener.onLinkClick(url);
                            }
                            // A listener returning true takes over the link; otherwise the span
                            // handles it itself, and any exception it throws is printed rather
                            // than propagated.
                            if (!ret) {
                                try {
                                    spans[0].onClick(this);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            Selection.removeSelection(buffer);
                        }
                        setPressed(false);
                    }
                    else if (action == MotionEvent.ACTION_DOWN){
                        // Each new press clears consumed so an earlier long press doesn't suppress
                        // this click; the span stays highlighted as a selection until up or
                        // cancel.
                        consumed = false;
                        setPressed(true);
                        startLongPress();
                        Selection.setSelection(buffer,
                                buffer.getSpanStart(spans[0]),
                                buffer.getSpanEnd(spans[0]));
                    }
                    // Down and up on a span are always consumed here, so the parent doesn't also
                    // handle them.
                    return true;
                }
            }
            else if (action == MotionEvent.ACTION_CANCEL) {
                Selection.removeSelection(buffer);
            }

        }
        // Off-span events still reach TextView, but returning false means a down outside a span
        // doesn't claim the rest of the gesture.
        super.onTouchEvent(event);
        return false;
    }

    private void startLongPress() {
        if (longPressCallback == null) {
            longPressCallback = new LinkLongPressTask(this);
        }
        // The task fires after the system's long-press timeout unless cancelLinkLongPress removes
        // it first.
        postDelayed(longPressCallback,ViewConfiguration.getLongPressTimeout());
    }

    private void cancelLinkLongPress() {
        if (longPressCallback != null) {
            removeCallbacks(longPressCallback);
        }
    }

    public void setOnLinkClickListener(OnLinkClickListener listener) {
        linkClickListener = listener;
    }

    public void setOnLongLinkClickListener(OnLinkLongClickListener listener) {
        longLinkClickListener = listener;
    }

    /**
     * Set false on each press on a span; when it is true at release, the release only clears the
     * selection and pressed state.
     */
    boolean consumed;
}

package com.sankuai.xmpp.views;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Layout;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

/**
 * Text view whose links open on a tap, and whose whole text is copied to the clipboard on a long
 * press, on a link or elsewhere.
 */
public class LinkCopyAndPasteView extends TextView implements View.OnLongClickListener {
    boolean longPressed;
    private LinkLongPressChecker longPressChecker;

    public LinkCopyAndPasteView(Context context) {
        super(context);
        setOnLongClickListener(this);
    }

    public LinkCopyAndPasteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnLongClickListener(this);
    }

    public LinkCopyAndPasteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnLongClickListener(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        CharSequence text = getText();
        ClickableSpan link = text instanceof Spannable ? linkAt((Spannable) text, event) : null;
        if (link == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                longPressed = false;
                setPressed(true);
                if (longPressChecker == null) {
                    longPressChecker = new LinkLongPressChecker(this);
                }
                postDelayed(longPressChecker, ViewConfiguration.getLongPressTimeout());
                return true;
            case MotionEvent.ACTION_UP:
                removeCallbacks(longPressChecker);
                setPressed(false);
                if (!longPressed) {
                    link.onClick(this);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(longPressChecker);
                setPressed(false);
                return true;
            default:
                return true;
        }
    }

    private ClickableSpan linkAt(Spannable buffer, MotionEvent event) {
        Layout layout = getLayout();
        if (layout == null) {
            return null;
        }
        int x = (int) event.getX() - getTotalPaddingLeft() + getScrollX();
        int y = (int) event.getY() - getTotalPaddingTop() + getScrollY();
        int off = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
        ClickableSpan[] spans = buffer.getSpans(off, off, ClickableSpan.class);
        return spans.length == 0 ? null : spans[0];
    }

    @Override
    public boolean onLongClick(View v) {
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null) {
            return false;
        }
        clipboard.setPrimaryClip(ClipData.newPlainText(null, getText()));
        return true;
    }
}

/*
 * RelativeLayout that infers soft keyboard visibility while being measured. It compares the first
 * non-zero measured height with the window's visible display frame and notifies the registered
 * SoftKeyBoardListener on each change. Detection runs only when a listener is set and the context
 * is an Activity.
 */
package com.sankuai.xmpp.login;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class SoftKeyBoardRelativeLayout extends RelativeLayout {
    private SoftKeyBoardListener softKeyBoardListener;

    /**
     * First non-zero height spec, treated as the keyboard-free height and never updated
     * afterwards.
     */
    private int originalHeight;
    private boolean keyboardShown;
    /**
     * lastKeyboardHeight stops repeated shown callbacks for an unchanged keyboard height.
     */
    private int lastKeyboardHeight;
    private Context context;

    public SoftKeyBoardRelativeLayout(Context context, AttributeSet attrs,
                                      int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public SoftKeyBoardRelativeLayout(Context context) {
        super(context);
        this.context = context;
    }

    public SoftKeyBoardRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void setSoftKeyBoardListener(SoftKeyBoardListener listener) {
        softKeyBoardListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int newHeight = View.MeasureSpec.getSize(heightMeasureSpec);
        if (newHeight != 0 && originalHeight == 0) {
            originalHeight = newHeight;
        }
        if (null != softKeyBoardListener && context instanceof Activity && originalHeight != 0) {
            Rect r = new Rect();
            ((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
            if (r.height() != 0) {
                int visibleHeight = (r.bottom - r.top);
                // With original 1800, a visible height of 1000 gives 800, and 800 > 600 fires
                // shown. Visible 1800 gives 0, which fires hidden when the keyboard was shown.
                // Values between 1 and 600 fire nothing.
                int keyboardHeight = originalHeight - visibleHeight;
                if (lastKeyboardHeight != keyboardHeight && keyboardHeight != originalHeight) {
                    if (keyboardHeight > originalHeight / 3) {
                        softKeyBoardListener.onSoftKeyBoardShown();
                        keyboardShown = true;
                        lastKeyboardHeight = keyboardHeight;
                    } else if (keyboardHeight == 0 && keyboardShown) {
                        softKeyBoardListener.onSoftKeyBoardHidden();
                        keyboardShown = false;
                        lastKeyboardHeight = 0;
                    }
                }
            }
        }
        // Normal measurement always proceeds, whether or not a callback fired.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}

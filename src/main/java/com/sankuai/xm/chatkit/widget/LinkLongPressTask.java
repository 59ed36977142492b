/*
 * Decides, when run, whether the current press on a LinkTextView becomes a long click. It records
 * the outcome in the view's consumed flag and, when a link click listener is set, passes the
 * view's tag to the long link click listener.
 */
package com.sankuai.xm.chatkit.widget;

import android.text.Selection;
import android.text.Spannable;
import android.view.ViewGroup;

class LinkLongPressTask implements Runnable
{
    final LinkTextView textView;

    LinkLongPressTask(LinkTextView textView) {
        this.textView = textView;
    }

    @Override
    public void run()
    {
        if(textView.isPressed())
        {
            // Set before performLongClick, so the flag already reads true while the long-click
            // handlers run.
            textView.consumed = true;
            if (textView.performLongClick())
            {
                textView.consumed = true;
                // 如果绑定clickListener直接禁止点击
                if (textView.linkClickListener != null)
                {
                    // This runs only when linkClickListener is set. It moves the pressed state to
                    // the parent, clears the text selection, and hands the view tag to
                    // longLinkClickListener when that listener is set.
                    if( textView.getParent() instanceof ViewGroup )
                    {
                        ViewGroup parentView = (ViewGroup) textView.getParent();
                        if (parentView != null)
                        {
                            parentView.setPressed(true);
                        }
                    }
                    // getText must return a Spannable here, or this cast throws
                    // ClassCastException.
                    Selection.removeSelection((Spannable) textView.getText());
                    textView.setPressed(false);
                    if (textView.longLinkClickListener != null)
                    {
                        textView.longLinkClickListener.onLinkLongClick(textView.getTag());
                    }
                }
            }
            else
            {
                // No long-click handler took the event, so the flag set above is cleared again.
                textView.consumed = false;
            }
        }
        else
        {
            // The press had already ended when this ran, so no long press is recorded.
            textView.consumed = false;
        }
    }
}

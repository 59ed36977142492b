/*
 * Runnable that decides whether a press on a LinkTextView became a long press and stores the
 * result in longPressed. When the long click is handled and a link listener is set, it passes the
 * view's tag to the long-press handler.
 */
package com.sankuai.xmpp.views;

import android.text.Selection;
import android.text.Spannable;
import android.view.ViewGroup;

class LinkLongPressTask implements Runnable {
    final LinkTextView view;

    LinkLongPressTask(LinkTextView view) {
        this.view = view;
    }

    @Override
    public void run() {
        if (!this.view.isPressed()) {
            this.view.longPressed = false;
        } else {
            // longPressed is already true while performLongClick runs, and it is cleared again
            // below if the click went unhandled.
            this.view.longPressed = true;
            if (this.view.performLongClick()) {
                this.view.longPressed = true;
                if (this.view.linkListener != null) {
                    if (this.view.getParent() instanceof ViewGroup) {
                        ((ViewGroup)this.view.getParent()).setPressed(true);
                    }
                    // The cast needs the view's text to be Spannable; the view loses its selection
                    // and pressed state, and its parent is pressed instead, before the tag goes to
                    // the handler.
                    Selection.removeSelection((Spannable)this.view.getText());
                    this.view.setPressed(false);
                    if (this.view.longPressListener != null) {
                        this.view.longPressListener.handleLinkLongClick(this.view.getTag());
                    }
                }
            }
            else {
                this.view.longPressed = false;
            }
        }
    }
}

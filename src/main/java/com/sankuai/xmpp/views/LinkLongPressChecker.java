/*
 * Runnable that runs the view's long click only if the link view is still pressed, and marks
 * longPressed when that click was handled.
 */
package com.sankuai.xmpp.views;

class LinkLongPressChecker implements Runnable {
    final LinkCopyAndPasteView view;

    LinkLongPressChecker(LinkCopyAndPasteView view) {
        this.view = view;
    }

    @Override
    public void run() {
        if (this.view.isPressed()) {
            if (this.view.performLongClick()) {
                this.view.longPressed = true;
            }
        }
    }
}

/*
 * Delayed step of ShowListener: it triggers the dialog's logout request.
 */
package com.sankuai.xmpp;

class ShowRunnable implements Runnable {

	ShowRunnable(ShowListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.dialog.requestLogout();
    }

	final ShowListener listener;
}

/*
 * Runs from a post on the status button and installs the retry click listener, replacing whichever
 * listener was set before.
 */
package com.sankuai.xmpp;

class StatusRetryPoster implements Runnable {
    final PhotoShowFragment owner;

    StatusRetryPoster(PhotoShowFragment fragment) {
        owner = fragment;
    }

    @Override
    public void run() {
        owner.statusButton.setOnClickListener(new StatusRetryClickListener(this));
    }
}

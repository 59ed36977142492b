package com.sankuai.xmpp;

/**
 * Posted by showProgressPercent. It gives the status-button click to StatusCancelClickListener.
 */
class StatusCancelPoster implements Runnable {
    final PhotoShowFragment owner;

    StatusCancelPoster(PhotoShowFragment fragment) {
        owner = fragment;
    }

    @Override
    public void run() {
        owner.statusButton.setOnClickListener(new StatusCancelClickListener(this));
    }
}

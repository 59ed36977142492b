/*
 * The footer's load-more button posts a query on the fragment's background bus for 15 more
 * collects, marked as not a full sync.
 */
package com.sankuai.xmpp;

import android.view.View;

import unnamed.QueryCollectsEvent;

/**
 * Requests the next page of collected messages.
 */
class MoreClickListener implements android.view.View.OnClickListener {

	MoreClickListener(MessageCollectAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        QueryCollectsEvent event = new QueryCollectsEvent();
        event.fullSync = false;
        event.count = 15;

        adapter.fragment.backgroundBus.post(event);
    }

    final MessageCollectAdapter adapter;
}

/*
 * Once this listener is installed, a tap on the status button calls loadOriginal on the owning
 * fragment.
 */
package com.sankuai.xmpp;

import android.view.View;

class StatusRetryClickListener implements View.OnClickListener {
    final StatusRetryPoster poster;

    StatusRetryClickListener(StatusRetryPoster poster) {
        this.poster = poster;
    }

    @Override
    public void onClick(View v) {
        poster.owner.loadOriginal();
    }
}

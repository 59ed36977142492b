/*
 * The title bar's right button forwards the location through shareLocation, like a long press on
 * the info window.
 */
package com.sankuai.xmpp;

import android.view.View;

class ShareClickListener implements android.view.View.OnClickListener {

	ShareClickListener(LocationMapPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onClick(View view) {
        presenter.shareLocation();
    }

    final LocationMapPresenter presenter;
}

/*
 * Mirrors WebView page-load progress onto the helper center activity's progress bar, hiding the
 * bar when a load completes.
 */
package com.sankuai.xmpp.login;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class HelpWebChromeClient extends WebChromeClient {
    final HelperCenterActivity helperActivity;

    HelpWebChromeClient(final HelperCenterActivity activity) {
        this.helperActivity = activity;
    }

    @Override
    public void onProgressChanged(final WebView view, final int newProgress) {
        if (newProgress == 100) {
            helperActivity.progressBar.setVisibility(View.GONE);
        } else {
            // Re-shows the bar when a later load reports progress after an earlier load hid it,
            // e.g. 100 followed by 10.
            if (helperActivity.progressBar.getVisibility() == View.GONE) {
                helperActivity.progressBar.setVisibility(View.VISIBLE);
            }
            helperActivity.progressBar.setProgress(newProgress);
        }
    }
}

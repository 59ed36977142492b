/*
 * Tracks page loading for TxtViewerUsingWebViewFragment: progress below 100 moves the progress
 * bar, and 100 hides both the progress bar and the loading view.
 */
package com.sankuai.xmpp;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class TxtWebChromeClient extends WebChromeClient {
    final TxtViewerUsingWebViewFragment fragment;

    TxtWebChromeClient(TxtViewerUsingWebViewFragment txtViewerUsingWebViewFragment) {
        this.fragment = txtViewerUsingWebViewFragment;
    }

    @Override
    public void onProgressChanged(WebView webView, int progress) {
        if (progress == 100) {
            // Either view may be absent, so each one is null-checked before use.
            if (this.fragment.progressBar != null) {
                this.fragment.progressBar.setVisibility(View.GONE);
            }
            if (this.fragment.loadingView != null) {
                this.fragment.loadingView.setVisibility(View.GONE);
            }
        } else if (this.fragment.progressBar != null) {
            this.fragment.progressBar.setProgress(progress);
        }
    }
}

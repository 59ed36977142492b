/*
 * Help-center screen whose title-bar calls surround setContentView: the custom title is requested
 * before the layout is set and filled in after it. The progress bar is looked up in that layout,
 * and a WebView with a HelpWebChromeClient bound to this activity then loads the help address.
 */
package com.sankuai.xmpp.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.sankuai.xmpp.R;

import unnamed.ActivityTitleBar;
import unnamed.AppApiUrls;

/**
 * Shows the help page from AppApiUrls.getHelpUrl in a WebView, with the spinner hidden at first.
 */
public class HelperCenterActivity extends Activity {
    private ActivityTitleBar titleBar;
    private WebView webView;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleBar = new ActivityTitleBar(this);
        titleBar.requestCustomTitle();
        setContentView(2130968624);
        titleBar.setupTitleView();
        titleBar.setTitleRes(2131230908);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        progressBar.setVisibility(View.GONE);
        initWebView();
    }


    private void initWebView() {
        webView = (WebView) findViewById(R.id.webview);
        // The chrome client is attached before loadUrl so it sees the page load from its start.
        webView.setWebChromeClient(new HelpWebChromeClient(this));
        webView.loadUrl(AppApiUrls.getHelpUrl());
    }

}

package com.sankuai.xmpp;

import android.os.Bundle;
import android.text.TextUtils;

import com.sankuai.xmpp.js.DxWebViewActivity;

/**
 * Opens the address of the "link_url" extra in the app's web view, under the "title" extra until
 * the page names itself.
 */
public class WebViewActivity extends DxWebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            titleView.setTitle(title);
        }
        String url = getIntent().getStringExtra("link_url");
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }
}

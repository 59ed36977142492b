/*
 * Loads a share URL into a freshly built WebView and reports progress to an optional
 * ShareLoadListener. Each loadPage call detaches the previous WebView's clients, configures a new
 * one, and schedules reloadTask on timeoutHandler. A received title or a finished page cancels
 * that pending reload. A network error reports onLoadError and detaches the failing view. An SSL
 * error cancels the load without notifying the listener. The listener can get onTitleReceived more
 * than once, since both the chrome client and the page-finished hook deliver a title.
 */
package com.sankuai.xmpp;

import android.content.Context;
import android.net.http.SslError;
import android.os.Handler;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sankuai.xmpp.utils.DxLog;
import com.sankuai.xmpp.utils.PackageInfoUtils;

public class SharePageLoader {
    private Context context;
    WebView webView;

    /**
     * The handler binds to the constructing thread's Looper, so the loader must be created on a
     * thread that has one.
     */
    final Handler timeoutHandler = new Handler();
    final Runnable reloadTask = new Runnable() {

        @Override
        public void run() {
            DxLog.logForObject(SharePageLoader.this, "reload share page");
            // Reloads whatever view the field holds when the task runs. After a later loadPage,
            // that is the newer view.
            webView.reload();
        }
    };

    public SharePageLoader(Context context) {
        this.context = context;
    }

    public void loadPage(final String url, final ShareLoadListener listener) {
        // A null URL does nothing: there is no listener call, no WebView and no timeout.
        if (url != null) {
            if (listener != null) {
                listener.onLoadStart();
            }
            // Stops and detaches the previous view so its callbacks can no longer reach the
            // listener. On the first call the field is null and nothing happens.
            releaseWebView(webView);
            webView = new WebView(context);
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDefaultTextEncodingName("utf-8");
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
            // Network images are not fetched, so the page loads without them.
            webSettings.setBlockNetworkImage(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setAppCacheEnabled(true);
            // The user agent is the WebView default followed by " XM" and the app's version name.
            String ua = webView.getSettings().getUserAgentString() + " XM" + PackageInfoUtils.getVersionName(context);
            webSettings.setUserAgentString(ua);
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onReceivedTitle(WebView view, String title) {
                    super.onReceivedTitle(view, title);
                    // A received title cancels the 10-second reload scheduled by loadPage.
                    timeoutHandler.removeCallbacks(reloadTask);
                    DxLog.logForObject(SharePageLoader.this, "share page onReceivedTitle__" + title);
                    if (listener != null) {
                        listener.onTitleReceived(title);
                    }
                }
            });
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    DxLog.logForObject(SharePageLoader.this, "share page load error,code__" + errorCode + "__description__" + description);
                    if (listener != null) {
                        listener.onLoadError();
                    }
                    // Unlike the title paths, this leaves reloadTask scheduled, and the field
                    // still references the detached view.
                    releaseWebView(view);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    timeoutHandler.removeCallbacks(reloadTask);
                    // The listener gets this title even if onReceivedTitle already delivered one
                    // for the same load.
                    String title = view.getTitle();
                    DxLog.logForObject(SharePageLoader.this, "share page onPageFinished__" + title);
                    if (listener != null) {
                        listener.onTitleReceived(title);
                    }
                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    // Cancelling rejects the certificate and stops the load. The listener hears
                    // nothing and the reload timeout stays pending.
                    handler.cancel();
                    DxLog.logForObject(SharePageLoader.this, "share page load ssl error");
                }
            });
            DxLog.logForObject(this, "share page loading__" + url);
            webView.loadUrl(url);
            // reload the page if no title arrives in time
            timeoutHandler.postDelayed(reloadTask, 10 * 1000);
        }
    }

    void releaseWebView(final WebView view) {
        // The guard checks the field, but the argument is what gets stopped. Clearing both clients
        // keeps a stopped view from calling back into the listener.
        if (webView != null) {
            view.stopLoading();
            view.setWebViewClient(null);
            view.setWebChromeClient(null);
        }
    }
}

package com.sankuai.xmpp;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the device's web view engine, which this host lacks (Robolectric's WebView loads
 * nothing and names a page by its address): a page loaded over HTTP is fetched, and its title goes
 * to the chrome client and the view's title, its end to the view client, or the failure to it.
 */
@Implements(WebView.class)
public class WebPageShadow extends ShadowWebView {
    @RealObject
    WebView real;
    private volatile String title;

    @Implementation
    @Override
    protected void loadUrl(String url) {
        super.loadUrl(url);
        if (!url.startsWith("http")) {
            return;
        }
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                String page = new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
                int at = page.indexOf("<title>");
                String named = at < 0 ? url : page.substring(at + 7, page.indexOf("</title>", at));
                main.post(() -> {
                    title = named;
                    if (!wasDestroyCalled() && getWebChromeClient() != null) {
                        getWebChromeClient().onReceivedTitle(real, named);
                    }
                    if (!wasDestroyCalled() && getWebViewClient() != null) {
                        getWebViewClient().onPageFinished(real, url);
                    }
                });
            } catch (Exception e) {
                main.post(() -> {
                    if (!wasDestroyCalled() && getWebViewClient() != null) {
                        getWebViewClient().onReceivedError(real, android.webkit.WebViewClient.ERROR_CONNECT,
                                String.valueOf(e), url);
                    }
                });
            }
        }, "web-page").start();
    }

    @Implementation
    @Override
    protected String getTitle() {
        return title;
    }
}

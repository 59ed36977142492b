package com.sankuai.xmpp;

import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sankuai.xmpp.utils.DxLogger2;

import unnamed.LoginEvent;

class LoginActivity$3 extends WebViewClient {
    final LoginActivity activity;

    LoginActivity$3(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Any URL other than the callback loads normally in the WebView.
        if (url == null || !url.startsWith(activity.callbackUrl)) {
            return false;
        }
        try {
            // Needs "xsid" and "uid" query parameters. A missing or non-numeric uid makes
            // Long.valueOf throw, and the catch returns false without posting a login.
            String account = Uri.parse(url).getQueryParameter("xsid");
            long uid = Long.valueOf(Uri.parse(url).getQueryParameter("uid")).longValue();
            DxContext.getInstance().bindLoginInfo(uid, 1, null, null, null);
            LoginEvent loginEvent = new LoginEvent();
            loginEvent.account = account;
            loginEvent.uid = uid;
            activity.backgroundBus.post(loginEvent);
            // Auth must complete within 20000 ms, or LoginActivity$2 shows retry.
            activity.timeoutHandler.postDelayed(activity.authTimeoutTask, 20000);
            activity.getWindow().setBackgroundDrawableResource(R.color.app_style_bg);
            activity.toolbarView.setBackgroundResource(R.color.app_style_bg);
            activity.progressView.setVisibility(0);
            // 0 is View.VISIBLE. The page fades out while the form with its progress view is
            // shown.
            activity.crossFade(view, activity.formView);
            activity.formView.setVisibility(0);
            view.setVisibility(0);
            view.stopLoading();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // The flags are reset per navigation, so only errors from this load affect onPageFinished.
        super.onPageStarted(view, url, favicon);
        activity.loadFailed = false;
        activity.hasPageError = false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Only an error-free finish reveals the page, cancels the page timeout and records
        // login_page_loaded, which relaxes the offline check in loadLoginPage.
        if (!activity.loadFailed) {
            if (!activity.hasPageError) {
                activity.crossFade(activity.formView, activity.webView);
                activity.timeoutHandler.removeCallbacks(activity.loginTimeoutTask);
                activity.getSharedPreferences("settings", LoginActivity.MODE_PRIVATE).edit().putBoolean("login_page_loaded", true).apply();
                activity.pageLoaded = true;
            }
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            DxLogger2.logForObject((Object) "====onPageFinished=====", url);
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // The load is cancelled and counted as a page error, so the page is not treated as loaded.
        handler.cancel();
        activity.hasPageError = true;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        activity.hasPageError = true;
        // Errors on these two hosts reset pageLoaded so the next onStart reloads. Errors from
        // other hosts only mark hasPageError.
        if (failingUrl != null && (failingUrl.startsWith("https://sso.example/") || failingUrl.startsWith("https://chat.example/"))) {
            activity.pageLoaded = false;
        }
    }
}

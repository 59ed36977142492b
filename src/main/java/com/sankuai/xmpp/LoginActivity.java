/*
 * Runs sign-in through a WebView page and then waits for the connection layer to report the
 * result. Two runnables on timeoutHandler give the page load and the authentication 20000 ms each,
 * and either one shows a toast and calls showRetry, which reloads the page. The WebView callbacks
 * set loadFailed, hasPageError and pageLoaded. These flags decide whether a finished page replaces
 * the form, whether the load timeout is cancelled and whether onStart loads the page again. Bus
 * events are handled only between onStart and onStop, while the activity is registered.
 */
package com.sankuai.xmpp;

import com.google.inject.Inject;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.sankuai.xmpp.utils.ChatTimeUtils;
import com.sankuai.xmpp.utils.DxLog;
import com.sankuai.xmpp.utils.NetworkUtils;
import com.sankuai.xmpp.utils.PackageInfoUtils;

import unnamed.ApiEnvironment;
import unnamed.ApiConfig;
import unnamed.AsyncEventBus;
import unnamed.ConnectState;
import unnamed.DevApiConfig;
import unnamed.Subscribe;
import unnamed.LoginEvent;
import unnamed.RecentChatController;
import unnamed.StateMessage;

/**
 * Shows the web login page. LoginWebViewClient catches the callbackUrl redirect, then this activity
 * waits for AUTHENTICATE_SUCCESS on the background bus.
 */
public class LoginActivity extends BaseAuthenticatorActivity {
    WebView webView;
    View formView;
    View progressView;
    View toolbarView;
    /**
     * Set by showRetry and cleared by onPageStarted. While it is set, onPageFinished leaves the
     * views and cookies alone.
     */
    boolean loadFailed;
    /**
     * Set by SSL or load errors and cleared at each page start. A page that finishes with an error
     * keeps the form visible and leaves the load timeout pending, so a retry follows within 20000
     * ms.
     */
    boolean hasPageError;
    ApiConfig apiConfig;
    @Inject
    protected RecentChatController recentController;
    @Inject
    protected AsyncEventBus backgroundBus;
    /**
     * Prefix that shouldOverrideUrlLoading matches to recognize the redirect back from the sign-on
     * page.
     */
    String callbackUrl = "mtxm://login";
    /**
     * Field initializers run in declaration order, so callbackUrl must stay above this line or
     * redirect_uri would read "null". The setting dx.api.server ("host:port") puts the sign-on
     * page on this machine.
     */
    private String loginUrl = (System.getProperty("dx.api.server") != null
            ? "http://" + System.getProperty("dx.api.server") : "https://chat.example")
            + "/login/?f=android&redirect_uri=" + callbackUrl;
    Handler timeoutHandler = new Handler();
    /**
     * Set only by a finished page with no error. While it is true, onStart does not reload; an
     * error on either of the two hosts listed in onReceivedError clears it.
     */
    boolean pageLoaded = false;
    Runnable loginTimeoutTask = new PageLoadTimeout(this);
    Runnable authTimeoutTask = new AuthTimeout(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        apiConfig = ApiEnvironment.getConfig();
        // The dev config replaces loginUrl entirely. The tenant parameter is then added in both
        // cases, once per onCreate.
        if (apiConfig instanceof DevApiConfig) {
            loginUrl = "http://auth.test.example/login/?f=android&redirect_uri=" + callbackUrl;
        }
        loginUrl += "&tenant=company.example";
        webView = (WebView) findViewById(R.id.login_page);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
        // 8 * 1024 * 1024 = 8388608 bytes is the cap on the app cache.
        webView.getSettings().setAppCacheMaxSize(8 * 1024 * 1024);
        webView.getSettings().setAllowFileAccess(true);
        String userAgentString = webView.getSettings().getUserAgentString();
        // Appends " XM/" and the package version name to the WebView's default user agent.
        userAgentString = userAgentString + " XM/" + PackageInfoUtils.getVersionName(this);
        webView.getSettings().setUserAgentString(userAgentString);
        webView.setWebViewClient(new LoginWebViewClient(this));
        formView = findViewById(R.id.login_page_form);
        progressView = findViewById(R.id.login_progress);
        toolbarView = findViewById(R.id.login_toolbar);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) toolbarView.getLayoutParams();
        // A negative top margin equal to the status bar height shifts the toolbar up by that
        // height; the margin is 0 when the dimension is not found.
        layoutParams.topMargin = 0 - getStatusBarHeight();
        toolbarView.setLayoutParams(layoutParams);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop means onStateChanged only sees bus events
        // while the activity is started.
        backgroundBus.register(this);
        if (!pageLoaded)
            loadLoginPage();
    }

    @Override
    protected void onStop() {
        // Replaces the intent, so any later getIntent call returns an empty Intent.
        setIntent(new Intent());
        backgroundBus.unregister(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.stopLoading();
        }
        super.onDestroy();
    }

    /**
     * All cookies are removed first, so each load starts without cookies from an earlier session.
     * Both timeouts are cancelled so that repeated loads never stack runnables. While
     * login_page_loaded is false and there is no network, only the disconnected toast is shown and
     * no timeout is posted; once that flag is set, loads go ahead even when offline.
     */
    private void loadLoginPage() {
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        timeoutHandler.removeCallbacks(loginTimeoutTask);
        timeoutHandler.removeCallbacks(authTimeoutTask);
        if (!getSharedPreferences("settings", MODE_PRIVATE).getBoolean("login_page_loaded", false) && !NetworkUtils.isNetworkAvailable(this)) {
            showMessage(R.string.disconnected);
        } else {
            // onPageFinished has 20000 ms (20 s) to cancel this before PageLoadTimeout shows
            // retry.
            timeoutHandler.postDelayed(loginTimeoutTask, 20000);
            progressView.setVisibility(View.INVISIBLE);
            webView.loadUrl(loginUrl);
            webView.requestFocus(View.FOCUS_DOWN);
        }
    }

    final void showMessage(int resId) {
        if (!isFinishing()) {
            Toast.makeText(getApplicationContext(), resId, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Looks up the platform's status_bar_height dimension by name and returns 0 when the resource
     * is missing.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Cancels both timeouts so neither fires a retry after login. It then asks for a reload of
     * recent chats and opens MainActivity with the login-finish action before closing this
     * activity.
     */
    public void finishLogin() {
        recentController.requestReload();
        timeoutHandler.removeCallbacks(loginTimeoutTask);
        timeoutHandler.removeCallbacks(authTimeoutTask);
        Intent intent = new Intent(this, MainActivity.class);
        intent.setAction("com.sankuai.xmpp.login.finish");
        startActivity(intent);
        super.finish();
    }

    @TargetApi(13)
    protected void crossFade(final View from, final View to) {
        // Below API 13 the views switch without animation. Otherwise HideOnFadeOutEnd hides "from"
        // and ShowOnFadeInEnd shows "to" when the fades end.
        if (Build.VERSION.SDK_INT >= 13) {
            // Both views fade over the platform's short animation time.
            int duration = getResources().getInteger(android.R.integer.config_shortAnimTime);
            from.setVisibility(View.VISIBLE);
            from.animate().setDuration(duration).alpha(0f).setListener(new HideOnFadeOutEnd(this, from));
            to.setVisibility(View.VISIBLE);
            to.animate().setDuration(duration).alpha(1f).setListener(new ShowOnFadeInEnd(this, to));
        } else {
            from.setVisibility(View.INVISIBLE);
            to.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Setting loadFailed makes any onPageFinished for the old page be ignored until the reload's
     * onPageStarted clears the flag.
     */
    final void showRetry() {
        formView.setVisibility(View.VISIBLE);
        loadFailed = true;
        loadLoginPage();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Subscribe
    public void onStateChanged(StateMessage stateMessage) {
        if (stateMessage.getConnectState() == ConnectState.AUTHENTICATE_SUCCESS) {
            DxLog.logForObject(this, "==========onStateChanged======login success======");
            // When authentication succeeds but DxContext does not yet report authenticated,
            // nothing happens here, and the pending auth timeout later triggers a retry.
            if (DxContext.getInstance().isAuthenticated()) {
                ChatTimeUtils.setChatListLoginTime(this, System.currentTimeMillis(), ChatTimeUtils.getLastMsgTime(getApplicationContext()));
                finishLogin();
            }
        } else if (stateMessage.getConnectState() == ConnectState.AUTHENTICATE_FAIL) {
            // The auth timeout is cancelled so the failure retries only once, here, instead of
            // again when the timeout fires.
            timeoutHandler.removeCallbacks(authTimeoutTask);
            showRetry();
            Toast.makeText(this, "认证失败，稍后重试", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Has the same body as AuthTimeout. Keeping them as two objects lets each be removed from
     * timeoutHandler on its own.
     */
    private static class PageLoadTimeout implements Runnable {
        final LoginActivity activity;

        PageLoadTimeout(LoginActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            activity.showMessage(R.string.login_error_page_timeout);
            activity.showRetry();
        }
    }

    private static class AuthTimeout implements Runnable {
        final LoginActivity activity;

        AuthTimeout(LoginActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            activity.showMessage(R.string.login_error_page_timeout);
            activity.showRetry();
        }
    }

    private static class LoginWebViewClient extends WebViewClient {
        final LoginActivity activity;

        LoginWebViewClient(LoginActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url == null || !url.startsWith(activity.callbackUrl)) {
                return false;
            }
            try {
                String account = Uri.parse(url).getQueryParameter("xsid");
                long uid = Long.valueOf(Uri.parse(url).getQueryParameter("uid")).longValue();
                DxContext.getInstance().bindLoginInfo(uid, 1, null, null, null);
                LoginEvent loginEvent = new LoginEvent();
                loginEvent.account = account;
                loginEvent.uid = uid;
                activity.backgroundBus.post(loginEvent);
                // Auth must complete within 20000 ms, or AuthTimeout shows retry.
                activity.timeoutHandler.postDelayed(activity.authTimeoutTask, 20000);
                activity.getWindow().setBackgroundDrawableResource(R.color.app_style_bg);
                activity.toolbarView.setBackgroundResource(R.color.app_style_bg);
                activity.progressView.setVisibility(View.VISIBLE);
                // The page fades out while the form with its progress view is shown.
                activity.crossFade(view, activity.formView);
                activity.formView.setVisibility(View.VISIBLE);
                view.setVisibility(View.VISIBLE);
                // Stopping the load and returning true keeps the WebView from trying to open the
                // callback scheme.
                view.stopLoading();
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Each new page clears both flags, so only errors from the current load count.
            activity.loadFailed = false;
            activity.hasPageError = false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // A clean finish shows the page and cancels the load timeout. It also stores
            // login_page_loaded, which lets later loads skip the offline check in loadLoginPage.
            if (!activity.loadFailed) {
                if (!activity.hasPageError) {
                    activity.crossFade(activity.formView, activity.webView);
                    activity.timeoutHandler.removeCallbacks(activity.loginTimeoutTask);
                    activity.getSharedPreferences("settings", LoginActivity.MODE_PRIVATE).edit().putBoolean("login_page_loaded", true).apply();
                    activity.pageLoaded = true;
                }
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.setAcceptCookie(true);
                DxLog.logForObject("====onPageFinished=====", url);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling refuses the page on any SSL error. The error flag then keeps the form
            // shown, and the load timeout goes on to retry.
            handler.cancel();
            activity.hasPageError = true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            activity.hasPageError = true;
            // Only failures on these two hosts clear pageLoaded so that onStart loads again; other
            // failing URLs leave it as it was.
            if (failingUrl != null && (failingUrl.startsWith("https://sso.example/") || failingUrl.startsWith("https://chat.example/"))) {
                activity.pageLoaded = false;
            }
        }
    }

    private static class HideOnFadeOutEnd extends AnimatorListenerAdapter {
        final LoginActivity activity;
        final View view;

        HideOnFadeOutEnd(LoginActivity activity, View view) {
            this.activity = activity;
            this.view = view;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // The view ends invisible at alpha 0. crossFade brings it back by animating alpha to 1
            // when the view is the target.
            view.setVisibility(View.INVISIBLE);
        }
    }

    private static class ShowOnFadeInEnd extends AnimatorListenerAdapter {
        final LoginActivity activity;
        final View view;

        ShowOnFadeInEnd(LoginActivity activity, View view) {
            this.activity = activity;
            this.view = view;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            view.setVisibility(View.VISIBLE);
        }
    }
}

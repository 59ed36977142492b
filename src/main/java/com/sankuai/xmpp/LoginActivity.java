package com.sankuai.xmpp;

import com.google.inject.Inject;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.sankuai.xmpp.utils.ChatTimeUtils;
import com.sankuai.xmpp.utils.DxLogger2;
import com.sankuai.xmpp.utils.NetworkUtils;
import com.sankuai.xmpp.utils.PackageInfoUtils;

import unnamed.ApiEnvironment;
import unnamed.Authenticator;
import unnamed.AsyncEventBus;
import unnamed.ConnectState;
import unnamed.DevApiConfig;
import unnamed.EventSubscriber;
import unnamed.RecentChatController;
import unnamed.StateMessage;

/**
 * Shows the web login page. LoginActivity$3 catches the callbackUrl redirect, then this activity
 * waits for AUTHENTICATE_SUCCESS on the background bus.
 */
public class LoginActivity extends BaseAuthenticatorActivity {
    WebView webView;
    View formView;
    View progressView;
    View toolbarView;
    boolean loadFailed;
    boolean hasPageError;
    Authenticator authenticator;
    @Inject
    protected RecentChatController recentController;
    @Inject
    protected AsyncEventBus backgroundBus;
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
    boolean pageLoaded = false;
    Runnable loginTimeoutTask = new LoginActivity$1(this);
    Runnable authTimeoutTask = new LoginActivity$2(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        authenticator = ApiEnvironment.getConfig();
        if (authenticator instanceof DevApiConfig) {
            loginUrl = "http://auth.test.example/login/?f=android&redirect_uri=" + callbackUrl;
        }
        // Appended after the dev swap, so both hosts get the tenant parameter.
        loginUrl += "&tenant=company.example";
        webView = (WebView) findViewById(R.id.login_page);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
        // 8 * 1024 * 1024 = 8388608 bytes.
        webView.getSettings().setAppCacheMaxSize(8 * 1024 * 1024);
        webView.getSettings().setAllowFileAccess(true);
        String userAgentString = webView.getSettings().getUserAgentString();
        userAgentString = userAgentString + " XM/" + PackageInfoUtils.getVersionName(this);
        webView.getSettings().setUserAgentString(userAgentString);
        webView.setWebViewClient(new LoginActivity$3(this));
        formView = findViewById(R.id.login_page_form);
        progressView = findViewById(R.id.login_progress);
        toolbarView = findViewById(R.id.login_toolbar);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) toolbarView.getLayoutParams();
        // A negative margin the size of the status bar lifts the toolbar under it, e.g. a 72 px
        // bar gives -72. If the resource is missing the margin is 0.
        layoutParams.topMargin = 0 - getStatusBarHeight();
        toolbarView.setLayoutParams(layoutParams);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration pairs with unregister in onStop. The page is requested on every start until
        // onPageFinished sets pageLoaded.
        backgroundBus.register(this);
        if (!pageLoaded)
            loadLoginPage();
    }

    @Override
    protected void onStop() {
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

    private void loadLoginPage() {
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        // Cookies are cleared on every load, so each login starts without an earlier session's
        // cookies. Both timeouts are cancelled so only the new ones run.
        cookieManager.removeAllCookie();
        timeoutHandler.removeCallbacks(loginTimeoutTask);
        timeoutHandler.removeCallbacks(authTimeoutTask);
        // The offline check only blocks until one load has succeeded. After login_page_loaded is
        // set, the page is requested even without a network.
        if (!getSharedPreferences("settings", MODE_PRIVATE).getBoolean("login_page_loaded", false) && !NetworkUtils.isNetworkAvailable(this)) {
            showMessage(R.string.disconnected);
        } else {
            // onPageFinished has 20000 ms (20 s) to cancel this before LoginActivity$1 shows
            // retry.
            timeoutHandler.postDelayed(loginTimeoutTask, 20000);
            progressView.setVisibility(View.INVISIBLE);
            webView.loadUrl(loginUrl);
            webView.requestFocus(View.FOCUS_DOWN);
        }
    }

    final void showMessage(int resId) {
        // No toast is shown once the activity is finishing.
        if (!isFinishing()) {
            Toast.makeText(getApplicationContext(), resId, Toast.LENGTH_SHORT).show();
        }
    }

    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public void finishLogin() {
        recentController.requestReload();
        // Both timeouts are cancelled so neither can call showRetry after this screen hands over
        // to MainActivity.
        timeoutHandler.removeCallbacks(loginTimeoutTask);
        timeoutHandler.removeCallbacks(authTimeoutTask);
        Intent intent = new Intent(this, MainActivity.class);
        intent.setAction("com.sankuai.xmpp.login.finish");
        startActivity(intent);
        super.finish();
    }

    @TargetApi(13)
    protected void crossFade(final View from, final View to) {
        // Below API 13 the views switch without animation. Otherwise LoginActivity$4 hides "from"
        // and LoginActivity$5 shows "to" when the fades end.
        if (Build.VERSION.SDK_INT >= 13) {
            int duration = getResources().getInteger(android.R.integer.config_shortAnimTime);
            from.setVisibility(View.VISIBLE);
            from.animate().setDuration(duration).alpha(0f).setListener(new LoginActivity$4(this, from));
            to.setVisibility(View.VISIBLE);
            to.animate().setDuration(duration).alpha(1f).setListener(new LoginActivity$5(this, to));
        } else {
            from.setVisibility(View.INVISIBLE);
            to.setVisibility(View.VISIBLE);
        }
    }

    /**
     * loadFailed makes onPageFinished ignore the failed load until the next onPageStarted resets
     * it.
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

    @EventSubscriber
    public void onStateChanged(StateMessage stateMessage) {
        if (stateMessage.getConnectState() == ConnectState.AUTHENTICATE_SUCCESS) {
            DxLogger2.logForObject(this, "==========onStateChanged======login success======");
            // Success is acted on only when DxContext also reports authenticated. The login time
            // is recorded with the last message time before leaving.
            if (DxContext.getInstance().isAuthenticated()) {
                ChatTimeUtils.setChatListLoginTime(this, System.currentTimeMillis(), ChatTimeUtils.getLastMsgTime(getApplicationContext()));
                finishLogin();
            }
        } else if (stateMessage.getConnectState() == ConnectState.AUTHENTICATE_FAIL) {
            // The auth timeout is cancelled here so retry is not shown a second time.
            timeoutHandler.removeCallbacks(authTimeoutTask);
            showRetry();
            Toast.makeText(this, "认证失败，稍后重试", Toast.LENGTH_SHORT).show();
        }
    }
}

package com.sankuai.xmpp;

/**
 * Page-load timeout posted by loadLoginPage. onPageFinished cancels it once the page loads without
 * error.
 */
class LoginActivity$1 implements Runnable {
    final LoginActivity activity;

    LoginActivity$1(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.showMessage(R.string.login_error_page_timeout);
        activity.showRetry();
    }
}

package com.sankuai.xmpp;

/**
 * Auth timeout posted 20 s after the callback URL is caught. It is cancelled on AUTHENTICATE_FAIL,
 * in finishLogin, and on reload.
 */
class LoginActivity$2 implements Runnable {
    final LoginActivity activity;

    LoginActivity$2(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.showMessage(R.string.login_error_page_timeout);
        activity.showRetry();
    }
}

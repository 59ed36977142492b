package com.sankuai.xmpp;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * At the end of the fade-in, 0 is View.VISIBLE. crossFade already set it, and this restates it
 * after the animation.
 */
class LoginActivity$5 extends AnimatorListenerAdapter {
    final LoginActivity activity;
    final View view;

    LoginActivity$5(LoginActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        view.setVisibility(0);
    }
}

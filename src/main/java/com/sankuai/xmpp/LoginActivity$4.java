package com.sankuai.xmpp;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * At the end of the fade-out, 4 is View.INVISIBLE: the view stops taking touches but keeps its
 * layout space.
 */
class LoginActivity$4 extends AnimatorListenerAdapter {
    final LoginActivity activity;
    final View view;

    LoginActivity$4(LoginActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        view.setVisibility(4);
    }
}

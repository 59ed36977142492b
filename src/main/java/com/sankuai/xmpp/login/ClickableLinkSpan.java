/*
 * Clickable text span that forwards each tap to the View.OnClickListener it was built with, and
 * also keeps a reference to the owning PhoneVerifyCodeActivity.
 */
package com.sankuai.xmpp.login;

import android.text.style.ClickableSpan;
import android.view.View;

class ClickableLinkSpan extends ClickableSpan implements View.OnClickListener {
    final PhoneVerifyCodeActivity activity;
    private final View.OnClickListener clickListener;

    public ClickableLinkSpan(final PhoneVerifyCodeActivity activity,
                             final View.OnClickListener clickListener) {
        this.activity = activity;
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(final View widget) {
        clickListener.onClick(widget);
    }
}

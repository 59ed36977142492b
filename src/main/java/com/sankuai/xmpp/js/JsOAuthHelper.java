package com.sankuai.xmpp.js;

import android.webkit.CookieManager;

import com.sankuai.xmpp.DxContext;

/**
 * Lets a page of the web view that asks for the user's authorization go through with the user's
 * login: the login's SSO cookie is set for the page's address before it loads.
 */
public class JsOAuthHelper {

    public static void handleAuthorizeUrl(String url) {
        String sso = DxContext.getInstance().getAccountCookie();
        if (sso != null) {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.setCookie(url, "sso=" + sso);
        }
    }
}

/*
 * Lets callers drive an activity's WebView: call JavaScript, route URLs, and hold a
 * JsResultCallback.
 */
package com.sankuai.xmpp.js;

import android.app.Activity;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

import unnamed.JsHandler;

public interface JsWebViewHost{
  /**
   * Interface fields are implicitly static and final, so every implementer shares this one map.
   */
  Map<String,JsHandler> jsHandlers = new HashMap<String, JsHandler>();
  Activity getActivity();

  void setCallback(JsResultCallback callback);

  void callJs(String method,String args);

  boolean handleUrl(String url);

  WebView getWebView();

  JsResultCallback getCallback();
}

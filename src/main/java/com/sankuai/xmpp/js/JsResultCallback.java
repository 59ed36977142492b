/*
 * Single-method callback that hands a host a list of JsMenuItem entries.
 */
package com.sankuai.xmpp.js;

import java.util.List;

import unnamed.JsMenuItem;

public interface JsResultCallback
{
    void onItemsReceived(List<JsMenuItem> items);
}

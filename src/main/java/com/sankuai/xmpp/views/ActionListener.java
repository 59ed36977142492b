/*
 * Callback with no arguments that reports an action has happened.
 */
package com.sankuai.xmpp.views;

public interface ActionListener {

    void onAction();

}

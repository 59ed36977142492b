/*
 * Callbacks fired when the soft keyboard appears or disappears.
 */
package com.sankuai.xmpp.login;

public interface SoftKeyBoardListener {

    void onSoftKeyBoardShown();

    void onSoftKeyBoardHidden();
}

/*
 * Receives resend requests from MessageListAdapter.onStatusClick: the message uuid and its
 * getDirection value.
 */
package com.sankuai.xmpp;

public interface ResendListener {

    void onResend(String s, int messageType);
}

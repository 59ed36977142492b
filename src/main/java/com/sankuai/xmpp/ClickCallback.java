/*
 * Callback with a single argument-free method that is invoked on a click.
 */
package com.sankuai.xmpp;

public interface ClickCallback {
    void onClick();
}

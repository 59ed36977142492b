/*
 * Callbacks for being told when the screen turns on or off.
 */
package com.sankuai.xmpp.receiver;

public interface ScreenStateListener {
    void onScreenOn();

    void onScreenOff();
}

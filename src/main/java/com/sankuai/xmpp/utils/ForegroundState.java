/*
 * Whether the app is visible, as tracked by ForegroundTracker.
 */
package com.sankuai.xmpp.utils;

public enum ForegroundState {
    IN_FOREGROUND,
    NOT_IN_FOREGROUND
}

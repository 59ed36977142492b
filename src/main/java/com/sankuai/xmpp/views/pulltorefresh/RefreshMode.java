package com.sankuai.xmpp.views.pulltorefresh;

/**
 * Which ends of a PullToRefreshBase may be pulled. BOTH allows either; getCurrentMode reports the
 * end of the pull in progress, PULL_FROM_START or PULL_FROM_END.
 */
public enum RefreshMode {
    DISABLED,
    PULL_FROM_START,
    PULL_FROM_END,
    BOTH;

    boolean permitsPullFromStart() {
        return this == PULL_FROM_START || this == BOTH;
    }

    boolean permitsPullFromEnd() {
        return this == PULL_FROM_END || this == BOTH;
    }
}

/*
 * Callback for a single value change, a new minimum and maximum range, and a reset.
 */
package com.sankuai.xmpp.views;

public interface OnValueChangeListener {
    void onValueChanged(int value);
    void onRangeChanged(int minRange, int maxRange);
    void onReset();
}

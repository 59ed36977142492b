/*
 * Gets raw touch events with the padding the bounds view draws its frame shifted by.
 */
package com.sankuai.xmpp.views.crop;

import android.view.MotionEvent;

interface TouchHandler {
    boolean onTouch(final MotionEvent ev, final int padding);
}

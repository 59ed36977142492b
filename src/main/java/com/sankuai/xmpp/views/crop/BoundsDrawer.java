/*
 * Strategy for painting the crop frame; bounds may be null when no frame is set.
 */
package com.sankuai.xmpp.views.crop;

import android.graphics.Canvas;
import android.graphics.RectF;

public interface BoundsDrawer {
    void drawBounds(Canvas canvas, RectF bounds);
}

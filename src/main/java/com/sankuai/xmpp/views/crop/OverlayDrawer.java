/*
 * Hooks a CropOverlayView calls to paint the crop window's parts: fill, the four shade strips
 * around it, guidelines, label and frame. Implementations here return false when they skip a part,
 * as GuideOverlayDrawer does for the fill and for shading without a paint.
 */
package com.sankuai.xmpp.views.crop;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Pair;

public interface OverlayDrawer {
    boolean isActive();
    boolean drawFill(final Canvas canvas, final RectF frame);
    boolean drawShade(final Canvas canvas, final RectF top, final RectF bottom, RectF left, final RectF right);
    boolean drawGuidelines(final Canvas canvas, final Pair<PointF, PointF> top, final Pair<PointF, PointF> bottom, final Pair<PointF, PointF> left, final Pair<PointF, PointF> right);
    boolean drawLabel(final Canvas canvas, final RectF frame);
    boolean drawFrame(final Canvas canvas, final RectF frame);
}

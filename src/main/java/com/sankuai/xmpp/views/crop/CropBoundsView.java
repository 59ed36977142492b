/*
 * Draws a crop frame through a pluggable BoundsDrawer and passes touches to a TouchHandler along
 * with its padding. The frame rect arrives via setBounds, is copied, and is drawn shifted right
 * and down by the padding. CropOverlayLayer configures slop, padding and drawer, and registers
 * itself as the touch handler.
 */
package com.sankuai.xmpp.views.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

class CropBoundsView extends View {
    private int slop;
    private int padding;
    private BoundsDrawer drawer;
    private RectF bounds;
    private TouchHandler touchHandler;

    public CropBoundsView(Context context) {
        super(context);
    }

    void setSlop(final int value) {
        this.slop = value;
    }

    int getSlop() { return this.slop; }

    void setPadding(final int value) {
        this.padding = value;
    }

    int getPadding() {
        return this.padding;
    }

    void setDrawer(final BoundsDrawer value) {
        this.drawer = value;
    }

    /**
     * Keeps slop no larger than padding on every bounds update, then redraws. Copying the rect
     * means later changes to the caller's rect do not move the frame; null clears it.
     */
    void setBounds(final RectF rect) {
        if (slop > padding) {
            slop = padding;
        }

        if (rect != null) {
            this.bounds = new RectF(rect);
        } else {
            this.bounds = null;
        }

        invalidate();
    }

    void setTouchHandler(final TouchHandler touchHandler) {
        this.touchHandler = touchHandler;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (drawer != null) {
            // Stays null when no bounds are set, so the drawer must accept a null rect.
            RectF paddedBounds = null;
            if (bounds != null) {
                // Shift the bounds by the padding
                paddedBounds = new RectF(bounds);
                // Example: padding 24 and bounds (10,10,110,60) give (34,34,134,84); width and
                // height are unchanged.
                paddedBounds.left += padding;
                paddedBounds.top += padding;
                paddedBounds.right += padding;
                paddedBounds.bottom += padding;
            }

            drawer.drawBounds(canvas, paddedBounds);
        }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent ev) {
        // Falls back to View's default handling when there is no handler or the handler declines
        // the event.
        final boolean handled = (touchHandler != null) && touchHandler.onTouch(ev, padding);
        return handled || super.onTouchEvent(ev);
    }
}

/*
 * Connects the crop overlay view to the bounds view and owns the overlay's drawing mode.
 * initOverlay must run once before use: it builds the overlay, copies the owner's crop options,
 * installs mode 0 and routes touches from the bounds view back into the overlay with the padding
 * removed. The paint field is shared state that GuideOverlayDrawer reads for shading and
 * CropLayersView clears on touch.
 */
package com.sankuai.xmpp.views.crop;

import android.content.Context;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

class CropOverlayLayer extends CropLayer implements TouchHandler {
    CropOverlayView overlayView;
    Paint paint;
    final CropLayersView owner;
    private Context context;
    private FrameLayout container;
    CropBoundsView boundsView;

    /**
     * Stores only references; the overlay view is created later, in initOverlay.
     */
    CropOverlayLayer(final CropLayersView owner, final Context context, FrameLayout container, final CropBoundsView boundsView) {
        super(owner);
        this.owner = owner;
        this.context = context;
        this.container = container;
        this.boundsView = boundsView;
    }

    void initOverlay() {
        overlayView = new CropOverlayView(context);
        container.addView(overlayView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        overlayView.setCropOptions(owner.cropMode, owner.fixAspectRatio, owner.aspectRatioX,
                owner.aspectRatioY);
        overlayView.setOnCropStateChangedListener(owner);
        overlayView.setColors(0xFFFFFF00, 0xFFFFFF00);

        // Must come after overlayView is created, since setMode calls into it.
        setMode(0);

        // Touch events reach the overlay through the bounds view
       overlayView.setTouchEventEnable(false);
        boundsView.setTouchHandler(this);
    }

    @Override
    ViewGroup getContainer() {
        return container;
    }

    CropOverlayView getOverlayView() {
        return overlayView;
    }

    @Override
    public boolean onTouch(MotionEvent event, final int padding) {
        // Removes the padding the bounds view adds when drawing: with padding 24, a touch at
        // (124,74) reaches the overlay as (100,50).
        return overlayView.handleTouch(event, event.getX() - padding, event.getY() - padding);
    }

    /**
     * Mode 1 removes both drawers and zeroes slop and padding; mode 0 installs the guide drawers;
     * other values change nothing.
     */
    void setMode(final int mode) {
        switch (mode) {
            case 1:
                overlayView.setDrawer(null);
                boundsView.setSlop(0);
                boundsView.setPadding(0);
                boundsView.setDrawer((BoundsDrawer)null);
                break;
            case 0:
                overlayView.setDrawer(new GuideOverlayDrawer(this));

                // Slop is 6 dp in pixels and padding is twice that: at density 2, slop 12 and
                // padding 24.
                int SLOP = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, owner.getContext().getResources().getDisplayMetrics());
                boundsView.setSlop(SLOP);
                boundsView.setPadding(SLOP*2);
                boundsView.setDrawer(new GuideBoundsDrawer(this));
                break;
        }
    }

    /**
     * Returns 0 when there is no bounds view.
     */
    float getPadding() {
        return (null == boundsView) ? 0 : boundsView.getPadding();
    }

    void setPaint(final Paint value) {
        this.paint = value;
    }

    Paint getPaint() {
        return this.paint;
    }
}

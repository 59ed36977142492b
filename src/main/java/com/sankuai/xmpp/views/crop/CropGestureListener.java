package com.sankuai.xmpp.views.crop;

import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Turns taps into crop-tap, tap and zoom calls on the target. A null target leaves every tap
 * unhandled.
 */
class CropGestureListener implements GestureDetector.OnDoubleTapListener {

    private PhotoViewAttacher target;

    public CropGestureListener(final PhotoViewAttacher target) {
        super();
        setTarget(target);
    }

    public void setTarget(final PhotoViewAttacher target) {
        this.target = target;
    }

    @Override
    public boolean onSingleTapConfirmed(final MotionEvent e) {
        if (target == null) {
            return false;
        }

        ImageView imageView = target.getImageView();

        if (null != target.getOnPhotoTapListener()) {
            final RectF cropBounds = target.getDisplayRect();
            if (null != cropBounds) {
                // The position is a 0..1 fraction of the crop bounds. With left 100 and width 200,
                // a tap at x 150 gives 0.25.
                float x = e.getX();
                float y = e.getY();

                // Check to see if the user tapped on the crop area
                if (cropBounds.contains(x, y)) {
                    // Calculate the tap location relative to the crop bounds.
                    float relativeX = (x - cropBounds.left) / cropBounds.width();
                    float relativeY = (y - cropBounds.top) / cropBounds.height();
                    target.getOnPhotoTapListener().onPhotoTap(imageView, relativeX, relativeY);
                    return true;
                }
            }
        }

        // Reached with no crop-tap listener, no bounds, or a tap outside them. The tap listener
        // runs, yet false is still returned.
        if (null != target.getOnViewTapListener()) {
            target.getOnViewTapListener().onViewTap(imageView, e.getX(), e.getY());
        }

        return false;
    }

    @Override
    public boolean onDoubleTap(final MotionEvent e) {
        if (target == null) {
            return false;
        }

        try {
            float scale = target.getScale();
            float x = e.getX();
            float y = e.getY();

            // Double tap steps the zoom. Below min goes to min, from min up to mid goes to mid,
            // from mid up to max goes to max, and max or above goes back to min.
            if (scale < target.getMinScale()) {
                target.setScale(target.getMinScale(), x, y, true);
            } else if (scale >= target.getMinScale() && scale < target.getMidScale()) {
                target.setScale(target.getMidScale(), x, y, true);
            } else if (scale < target.getMaxScale()) {
                target.setScale(target.getMaxScale(), x, y, true);
            } else {
                target.setScale(target.getMinScale(), x, y, true);
            }
        } catch (ArrayIndexOutOfBoundsException e1) {
            // ignored, the tap still counts as handled
        }

        return true;
    }

    @Override
    public boolean onDoubleTapEvent(final MotionEvent e) {
        return false;
    }
}

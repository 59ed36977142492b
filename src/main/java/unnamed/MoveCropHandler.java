/*
 * Drags the whole crop window so its center follows the touch. On each axis, when the window comes
 * within the given tolerance of the image border, it snaps to that border and shifts the opposite
 * edge by the same distance, so the window keeps its size. Resizing through this handler behaves
 * the same as moving.
 */
package unnamed;

import android.graphics.Rect;

class MoveCropHandler extends CropHandler {

    MoveCropHandler() {
        super(null, null);
    }

    @Override
    void moveCrop(float x, float y, Rect bitmapRect, float serpenceRatio) {
        float left = CropEdge.LEFT.getPosition();
        float top = CropEdge.TOP.getPosition();
        float right = CropEdge.RIGHT.getPosition();
        float bottom = CropEdge.BOTTOM.getPosition();
        float oldCenterX = (left + right) / 2;
        float oldCenterY = (top + bottom) / 2;
        float shiftX = x - oldCenterX;
        float shiftY = y - oldCenterY;

        CropEdge.LEFT.shift(shiftX);
        CropEdge.TOP.shift(shiftY);
        CropEdge.RIGHT.shift(shiftX);
        CropEdge.BOTTOM.shift(shiftY);

        // Only one edge per axis is snapped, with LEFT taking precedence over RIGHT. Example: LEFT
        // at 5, image left 0 and tolerance 10 make snapTo return -5, so RIGHT also moves 5 to the
        // left.
        if (CropEdge.LEFT.isNearBound(bitmapRect, serpenceRatio)) {
            float mx = CropEdge.LEFT.snapTo(bitmapRect);
            CropEdge.RIGHT.shift(mx);
        } else if (CropEdge.RIGHT.isNearBound(bitmapRect, serpenceRatio)) {
            float mx = CropEdge.RIGHT.snapTo(bitmapRect);
            CropEdge.LEFT.shift(mx);
        }

        if (CropEdge.TOP.isNearBound(bitmapRect, serpenceRatio)) {
            float my = CropEdge.TOP.snapTo(bitmapRect);
            CropEdge.BOTTOM.shift(my);
        } else if (CropEdge.BOTTOM.isNearBound(bitmapRect, serpenceRatio)) {
            float my = CropEdge.BOTTOM.snapTo(bitmapRect);
            CropEdge.TOP.shift(my);
        }
    }

    @Override
    void resizeCrop(float x, float y, float aspectRatio, Rect bitmapRect, float serpenceRatio) {
        moveCrop(x, y, bitmapRect, serpenceRatio);
    }

}

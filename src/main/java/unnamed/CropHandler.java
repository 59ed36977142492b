package unnamed;

import android.graphics.Rect;

/**
 * Moves the one or two edges of the crop window that a handle drags. Without a fixed aspect ratio
 * each dragged edge follows the touch (moveCrop); with one, subclasses pick which edge follows the
 * touch and which one keeps the ratio (resizeCrop).
 */
abstract class CropHandler {

    private final CropEdge horizontalEdge;
    private final CropEdge verticalEdge;

    CropHandler(CropEdge horizontalEdge, CropEdge verticalEdge) {
        this.horizontalEdge = horizontalEdge;
        this.verticalEdge = verticalEdge;
    }

    void moveCrop(float x, float y, Rect bitmapRect, float snapRadius) {
        if (horizontalEdge != null) {
            horizontalEdge.resizeEdge(x, y, bitmapRect, snapRadius, 1);
        }
        if (verticalEdge != null) {
            verticalEdge.resizeEdge(x, y, bitmapRect, snapRadius, 1);
        }
    }

    abstract void resizeCrop(float x, float y, float aspectRatio, Rect bitmapRect, float snapRadius);

    /**
     * The edge that follows the touch first, then the edge that is moved to keep the ratio. For a
     * corner, the one whose move would overshoot the ratio leads; a side handle leads with its own
     * edge and keeps the ratio with the bottom (left/right sides) or right (top/bottom sides) edge.
     */
    EdgePair getActiveEdges(float x, float y, float aspectRatio) {
        if (horizontalEdge == null) {
            return new EdgePair(verticalEdge, CropEdge.BOTTOM);
        }
        if (verticalEdge == null) {
            return new EdgePair(horizontalEdge, CropEdge.RIGHT);
        }
        float left = verticalEdge == CropEdge.LEFT ? x : CropEdge.LEFT.getPosition();
        float top = horizontalEdge == CropEdge.TOP ? y : CropEdge.TOP.getPosition();
        float right = verticalEdge == CropEdge.RIGHT ? x : CropEdge.RIGHT.getPosition();
        float bottom = horizontalEdge == CropEdge.BOTTOM ? y : CropEdge.BOTTOM.getPosition();
        float potential = CropMath.calculateAspectRatio(left, top, right, bottom);
        return potential > aspectRatio ? new EdgePair(verticalEdge, horizontalEdge)
                : new EdgePair(horizontalEdge, verticalEdge);
    }
}

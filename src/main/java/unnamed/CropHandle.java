package unnamed;

import android.graphics.Rect;

/**
 * The parts of the crop window that a touch can drag: the four corners and four sides resize the
 * window by their two (or one) edges, the center moves the whole window.
 */
public enum CropHandle {

    TOP_LEFT(new ResizeCropHandler(CropEdge.TOP, CropEdge.LEFT)),
    TOP_RIGHT(new ResizeCropHandler(CropEdge.TOP, CropEdge.RIGHT)),
    BOTTOM_LEFT(new ResizeCropHandler(CropEdge.BOTTOM, CropEdge.LEFT)),
    BOTTOM_RIGHT(new ResizeCropHandler(CropEdge.BOTTOM, CropEdge.RIGHT)),
    LEFT(new ResizeCropHandler(null, CropEdge.LEFT)),
    TOP(new ResizeCropHandler(CropEdge.TOP, null)),
    RIGHT(new ResizeCropHandler(null, CropEdge.RIGHT)),
    BOTTOM(new ResizeCropHandler(CropEdge.BOTTOM, null)),
    CENTER(new MoveCropHandler());

    private final CropHandler handler;

    CropHandle(CropHandler handler) {
        this.handler = handler;
    }

    /**
     * Drags this handle to (x, y) freely, keeping the window inside the bitmap.
     */
    public void move(float x, float y, Rect bitmapRect, float snapRadius) {
        handler.moveCrop(x, y, bitmapRect, snapRadius);
    }

    /**
     * Drags this handle to (x, y) while the window keeps the given width / height ratio.
     */
    public void moveWithAspectRatio(float x, float y, float aspectRatio, Rect bitmapRect, float snapRadius) {
        handler.resizeCrop(x, y, aspectRatio, bitmapRect, snapRadius);
    }
}

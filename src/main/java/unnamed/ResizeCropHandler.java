package unnamed;

import android.graphics.Rect;

class ResizeCropHandler extends CropHandler {

    ResizeCropHandler(CropEdge edge1, CropEdge edge2) {
        super(edge1, edge2);
    }

    // Resize the crop window by changing two edges.
    @Override
    void resizeCrop(float x, float y, float aspectRatio, Rect bitmapRect, float serpenceRatio) {
        EdgePair sides = getActiveEdges(x, y, aspectRatio);
        CropEdge primary = sides.first;
        CropEdge secondary = sides.second;

        primary.resizeEdge(x, y, bitmapRect, serpenceRatio, aspectRatio);
        secondary.adjustForAspectRatio(aspectRatio);

        if (secondary.isNearBound(bitmapRect, serpenceRatio)) {
            secondary.snapTo(bitmapRect);
            // Readjust the primary size based on the secondary size.
            primary.adjustForAspectRatio(aspectRatio);
        }
    }

}

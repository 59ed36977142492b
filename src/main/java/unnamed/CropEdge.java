/*
 * Models the four sides of a crop window as enum constants, each holding one mutable coordinate,
 * so the window is global state shared by every caller through LEFT, TOP, RIGHT and BOTTOM.
 * Handlers move a single edge with resizeEdge, which clamps the touch so the window keeps at least
 * MIN_CROP_LENGTH_PX on both axes. adjustForAspectRatio re-derives an edge from the other three,
 * and snapTo pulls an edge onto the image rectangle. The static helpers read all four positions to
 * report the window's size, its rectangle or whether a touch falls inside it. Positions start at
 * 0, so they must be set before any size or clamp result means anything.
 */
package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;

public enum CropEdge {

    LEFT, TOP, RIGHT, BOTTOM;

    // Minimum width and height of the crop window.
    public static final int MIN_CROP_LENGTH_PX = 100;

    /**
     * Coordinate of this edge: an x value for LEFT and RIGHT, a y value for TOP and BOTTOM. Each
     * constant is a single instance, so the value persists between crop gestures until it is
     * overwritten.
     */
    private float position = 0;

    public void setPosition(float position) {
        this.position = position;
    }

    /**
     * Adds the offset instead of replacing the value. Moving the whole window calls this on all
     * four edges with equal offsets, so the window's size stays the same.
     */
    public void shift(float shift) {
        position += shift;
    }

    public float getPosition() {
        return position;
    }

    /**
     * Moves only this edge, using the touch coordinate on its own axis and ignoring the other one,
     * and lets the clamp helper decide the final value. touchTolerance is the radius within which
     * the edge snaps to the image border.
     */
    public void resizeEdge(float x, float y, Rect imageRect, float touchTolerance,
                           float aspectRatio) {
        switch (this) {
            case LEFT:
                position = clampLeft(x, imageRect, touchTolerance, aspectRatio);
                break;
            case TOP:
                position = clampTop(y, imageRect, touchTolerance, aspectRatio);
                break;
            case RIGHT:
                position = clampRight(x, imageRect, touchTolerance, aspectRatio);
                break;
            case BOTTOM:
                position = clampBottom(y, imageRect, touchTolerance, aspectRatio);
                break;
        }
    }

    // Moves this edge so that the crop window keeps the given aspect ratio,
    // computed from the positions of the other three edges.
    public void adjustForAspectRatio(float aspectRatio) {
        float left = LEFT.getPosition();
        float top = TOP.getPosition();
        float right = RIGHT.getPosition();
        float bottom = BOTTOM.getPosition();

        switch (this) {
            case LEFT:
                position = CropMath.calculateLeft(top, right, bottom, aspectRatio);
                break;
            case TOP:
                position = CropMath.calculateTop(left, right, bottom, aspectRatio);
                break;
            case RIGHT:
                position = CropMath.calculateRight(left, top, bottom, aspectRatio);
                break;
            case BOTTOM:
                position = CropMath.calculateBottom(left, top, right, aspectRatio);
                break;
        }
    }

    /**
     * Returns true if snapping the given edge to the image bounds would move this
     * edge, adjusted for the aspect ratio, outside the image.
     */
    public boolean crossesBounds(CropEdge edge, Rect imageRect, float aspectRatio) {
        // Simulates snapping the given edge to the image. Its distance to the bound offsets the
        // opposite edge, the given edge takes the image value, CropMath recomputes this edge for
        // the ratio, and the resulting four sides are tested against imageRect. Example for LEFT
        // with TOP: TOP at 40 and an image top of 0 give a delta of -40, so a BOTTOM of 300
        // becomes 340 before LEFT is recomputed.
        float deltaFromImage = edge.distanceToBound(imageRect);
        switch (this) {
            case LEFT:
                if (edge.equals(TOP)) {
                    float bottom = BOTTOM.getPosition() - deltaFromImage;
                    float newTop = imageRect.top;
                    float newRight = RIGHT.getPosition();
                    float minTop = CropMath.calculateLeft(newTop, newRight, bottom, aspectRatio);
                    return outOfBounds(newTop, minTop, bottom, newRight, imageRect);
                } else if (edge.equals(BOTTOM)) {
                    float newBottom = imageRect.bottom;
                    float top = TOP.getPosition() - deltaFromImage;
                    float newRight = RIGHT.getPosition();
                    float minBottom = CropMath.calculateLeft(top, newRight, newBottom, aspectRatio);
                    return outOfBounds(top, minBottom, newBottom, newRight, imageRect);
                }
                break;
            case TOP:
                if (edge.equals(LEFT)) {
                    float newLeft = imageRect.left;
                    float right = RIGHT.getPosition() - deltaFromImage;
                    float bottom = BOTTOM.getPosition();
                    float minLeft = CropMath.calculateTop(newLeft, right, bottom, aspectRatio);
                    return outOfBounds(minLeft, newLeft, bottom, right, imageRect);
                } else if (edge.equals(RIGHT)) {
                    float newRight = imageRect.right;
                    float left = LEFT.getPosition() - deltaFromImage;
                    float bottom = BOTTOM.getPosition();
                    float minRight = CropMath.calculateTop(left, newRight, bottom, aspectRatio);
                    return outOfBounds(minRight, left, bottom, newRight, imageRect);
                }
                break;
            case RIGHT:
                if (edge.equals(TOP)) {
                    float bottom = BOTTOM.getPosition() - deltaFromImage;
                    float newTop = imageRect.top;
                    float left = LEFT.getPosition();
                    float minRight = CropMath.calculateRight(left, newTop, bottom, aspectRatio);
                    return outOfBounds(newTop, left, bottom, minRight, imageRect);
                } else if (edge.equals(BOTTOM)) {
                    float newBottom = imageRect.bottom;
                    float top = TOP.getPosition() - deltaFromImage;
                    float left = LEFT.getPosition();
                    float minRight = CropMath.calculateRight(left, top, newBottom, aspectRatio);
                    return outOfBounds(top, left, newBottom, minRight, imageRect);
                }
                break;
            case BOTTOM:
                if (edge.equals(LEFT)) {
                    float newLeft = imageRect.left;
                    float right = RIGHT.getPosition() - deltaFromImage;
                    float top = TOP.getPosition();
                    float minBottom = CropMath.calculateBottom(newLeft, top, right, aspectRatio);
                    return outOfBounds(top, newLeft, minBottom, right, imageRect);
                } else if (edge.equals(RIGHT)) {
                    float newRight = imageRect.right;
                    float left = LEFT.getPosition() - deltaFromImage;
                    float top = TOP.getPosition();
                    float minBottom = CropMath.calculateBottom(left, top, newRight, aspectRatio);
                    return outOfBounds(top, left, minBottom, newRight, imageRect);
                }
                break;
        }
        // Pairs with no branch above, such as two edges on the same axis, are reported as
        // crossing.
        return true;
    }

    /**
     * Arguments are top, left, bottom, right in that order. A side lying exactly on a bound counts
     * as inside.
     */
    private boolean outOfBounds(float t, float l, float b, float r,
                                Rect bounds) {
        return t < bounds.top ||
                l < bounds.left ||
                b > bounds.bottom ||
                r > bounds.right;
    }

    public float snapTo(Rect imageRect) {
        // Keeps the old coordinate so the distance moved can be returned, letting a caller shift
        // the opposite edge by the same amount.
        float deltaOffset = position;
        switch (this) {
            case LEFT:
                position = imageRect.left;
                break;
            case TOP:
                position = imageRect.top;
                break;
            case RIGHT:
                position = imageRect.right;
                break;
            case BOTTOM:
                position = imageRect.bottom;
                break;
        }
        deltaOffset = position - deltaOffset; // calculate the change in position.
        return deltaOffset;
    }

    /**
     * Works like snapTo without moving: it returns the image bound minus this position. For LEFT
     * at 12 with an image left of 0 the result is -12, and snapTo from there would also return
     * -12.
     */
    public float distanceToBound(Rect imageRect) {
        float snapToBoundDistance = position;
        switch (this) {
            case LEFT:
                snapToBoundDistance = imageRect.left;
                break;
            case TOP:
                snapToBoundDistance = imageRect.top;
                break;
            case RIGHT:
                snapToBoundDistance = imageRect.right;
                break;
            case BOTTOM:
                snapToBoundDistance = imageRect.bottom;
                break;
        }
        snapToBoundDistance = snapToBoundDistance - position;
        return snapToBoundDistance;
    }

    /**
     * Get the width of the crop window.
     */
    public static float getCropWidth() {
        return RIGHT.getPosition() - LEFT.getPosition();
    }

    /**
     * Get the height of the crop window.
     */
    public static float getCropHeight() {
        return BOTTOM.getPosition() - TOP.getPosition();
    }

    /**
     * Determines whether the given touch is within the crop window. An extra edge padding is applied to
     * account for touches near the border.
     */
    public static boolean isTouchInsideCrop(Context context, float x, float y) {
        // The padding comes from CropDimens for the given context, so touches just outside the
        // visible border still count as inside.
        float edgePadding = CropDimens.getTouchPadding(context);
        RectF cropRect = new RectF(LEFT.getPosition() - edgePadding,
                TOP.getPosition() - edgePadding,
                RIGHT.getPosition() + edgePadding,
                BOTTOM.getPosition() + edgePadding);
        return cropRect.contains(x, y);
    }

    /**
     * Returns the crop rectangle.
     */
    public static RectF getCropRect() {
        return new RectF(LEFT.getPosition(),
                TOP.getPosition(),
                RIGHT.getPosition(),
                BOTTOM.getPosition());
    }

    /**
     * Measures the gap inward from the image border, so it is also true when the edge already lies
     * outside the image, where the gap is negative. Example: LEFT at 5, image left 0 and epsilon
     * 10 give 5 < 10, so the result is true.
     */
    public boolean isNearBound(Rect imageRect, float epsilon) {
        switch (this) {
            case LEFT:
                return (position - imageRect.left < epsilon);
            case TOP:
                return (position - imageRect.top < epsilon);
            case RIGHT:
                return (imageRect.right - position < epsilon);
            case BOTTOM:
                return (imageRect.bottom - position < epsilon);
            default:
                return false;
        }
    }

    // Private Methods ///////////////////////////////////////////////////////////////////////////

    private static float clampLeft(float x,
                                   Rect imageRect, float imageSnapRadius, float aspectRatio) {
        // Snaps when the touch is within the radius of the image's left side or anywhere to the
        // left of it.
        if (x - imageRect.left < imageSnapRadius) {
            return imageRect.left;
        }
        float result = x;
        float resultForRight = result;
        // Keeps the width at least MIN_CROP_LENGTH_PX by never letting the left edge come closer
        // than that to RIGHT.
        if (x >= RIGHT.getPosition() - MIN_CROP_LENGTH_PX) {
            resultForRight = RIGHT.getPosition() - MIN_CROP_LENGTH_PX;
        }
        float resultForBottom = Float.POSITIVE_INFINITY;
        // Width divided by the ratio is the height the window would have. If that drops to
        // MIN_CROP_LENGTH_PX or less, LEFT is capped so the height stays at that minimum. Example:
        // RIGHT 500, ratio 2 and touch 350 give 150 / 2 = 75, so the cap is 500 - 200 = 300, and
        // the smaller of 350 and 300 wins.
        if ((RIGHT.getPosition() - x) / aspectRatio <= MIN_CROP_LENGTH_PX) {
            resultForBottom = RIGHT.getPosition() - MIN_CROP_LENGTH_PX * aspectRatio;
        }
        // The minimum applies whichever limit pushes the edge furthest left. An unused limit stays
        // at the touch value or at positive infinity and has no effect.
        result = Math.min(result, resultForRight);
        result = Math.min(result, resultForBottom);
        return result;
    }

    private static float clampRight(float x,
                                    Rect imageRect, float imageSnapRadius, float aspectRatio) {
        // Mirrors clampLeft. Here the limits are lower bounds on the right edge, so the larger
        // value wins, and unused limits stay at the touch value or at negative infinity.
        if (imageRect.right - x < imageSnapRadius) {
            return imageRect.right;
        }
        float result = x;
        float resultForLeft = result;
        if (x <= LEFT.getPosition() + MIN_CROP_LENGTH_PX) {
            resultForLeft = LEFT.getPosition() + MIN_CROP_LENGTH_PX;
        }
        float resultForTop = Float.NEGATIVE_INFINITY;
        if ((x - LEFT.getPosition()) / aspectRatio <= MIN_CROP_LENGTH_PX) {
            resultForTop = LEFT.getPosition() + MIN_CROP_LENGTH_PX * aspectRatio;
        }
        result = Math.max(result, resultForLeft);
        result = Math.max(result, resultForTop);
        return result;
    }

    private static float clampTop(float y,
                                  Rect imageRect, float imageSnapRadius, float aspectRatio) {
        // Snaps to the image top when the touch is within the radius of it or anywhere above it.
        if (y - imageRect.top < imageSnapRadius) {
            return imageRect.top;
        }
        float result = y;
        float resultForBottom = result;
        if (y >= BOTTOM.getPosition() - MIN_CROP_LENGTH_PX) {
            resultForBottom = BOTTOM.getPosition() - MIN_CROP_LENGTH_PX;
        }
        float resultForRight = Float.POSITIVE_INFINITY;
        // Height times the ratio is the width the window would have, and at MIN_CROP_LENGTH_PX or
        // less TOP is capped. Example: BOTTOM 400, ratio 0.5 and touch 250 give 150 × 0.5 = 75, so
        // the cap is 400 - 200 = 200.
        if ((BOTTOM.getPosition() - y) * aspectRatio <= MIN_CROP_LENGTH_PX) {
            resultForRight = BOTTOM.getPosition() - MIN_CROP_LENGTH_PX / aspectRatio;
        }
        result = Math.min(result, resultForBottom);
        result = Math.min(result, resultForRight);
        return result;
    }

    private static float clampBottom(float y,
                                     Rect imageRect, float imageSnapRadius, float aspectRatio) {
        // Mirrors clampTop, with lower bounds on the bottom edge combined by max. It snaps when
        // the touch is near the image bottom or below it.
        if (imageRect.bottom - y < imageSnapRadius) {
            return imageRect.bottom;
        }
        float result = y;
        float resultForTop = result;
        if (y <= TOP.getPosition() + MIN_CROP_LENGTH_PX) {
            resultForTop = TOP.getPosition() + MIN_CROP_LENGTH_PX;
        }
        float resultForRight = Float.NEGATIVE_INFINITY;
        if ((y - TOP.getPosition()) * aspectRatio <= MIN_CROP_LENGTH_PX) {
            resultForRight = TOP.getPosition() + MIN_CROP_LENGTH_PX / aspectRatio;
        }
        result = Math.max(result, resultForTop);
        result = Math.max(result, resultForRight);
        return result;
    }

}

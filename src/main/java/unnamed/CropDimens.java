package unnamed;

import android.content.Context;
import android.util.Pair;
import android.util.TypedValue;

/**
 * Touch geometry of the crop window: how near a handle a touch must land to grab it, and how far
 * the touch is from the point the handle drags.
 */
public final class CropDimens {

    private static final float TOUCH_RADIUS_DP = 24;
    private static final float TOUCH_PADDING_DP = 12;

    private CropDimens() {
    }

    public static float getTouchRadius(Context context) {
        return dp(context, TOUCH_RADIUS_DP);
    }

    public static float getTouchPadding(Context context) {
        return dp(context, TOUCH_PADDING_DP);
    }

    /**
     * The handle under (x, y): a corner first, then a side, then the center when the touch is
     * inside the window; null when it is outside all of them.
     */
    public static CropHandle getPressedHandle(float x, float y, float left, float top, float right, float bottom,
                                              float radius) {
        if (near(x, y, left, top, radius)) {
            return CropHandle.TOP_LEFT;
        } else if (near(x, y, right, top, radius)) {
            return CropHandle.TOP_RIGHT;
        } else if (near(x, y, left, bottom, radius)) {
            return CropHandle.BOTTOM_LEFT;
        } else if (near(x, y, right, bottom, radius)) {
            return CropHandle.BOTTOM_RIGHT;
        } else if (Math.abs(y - top) <= radius && x > left && x < right) {
            return CropHandle.TOP;
        } else if (Math.abs(y - bottom) <= radius && x > left && x < right) {
            return CropHandle.BOTTOM;
        } else if (Math.abs(x - left) <= radius && y > top && y < bottom) {
            return CropHandle.LEFT;
        } else if (Math.abs(x - right) <= radius && y > top && y < bottom) {
            return CropHandle.RIGHT;
        } else if (x > left && x < right && y > top && y < bottom) {
            return CropHandle.CENTER;
        }
        return null;
    }

    /**
     * What to add to the touch point to get the point the handle drags (its corner, side or the
     * window's center), so the window does not jump when the drag starts.
     */
    public static Pair<Float, Float> getTouchOffset(CropHandle handle, float x, float y, float left, float top,
                                                    float right, float bottom) {
        float dx = 0;
        float dy = 0;
        switch (handle) {
            case TOP_LEFT:
                dx = left - x;
                dy = top - y;
                break;
            case TOP_RIGHT:
                dx = right - x;
                dy = top - y;
                break;
            case BOTTOM_LEFT:
                dx = left - x;
                dy = bottom - y;
                break;
            case BOTTOM_RIGHT:
                dx = right - x;
                dy = bottom - y;
                break;
            case LEFT:
                dx = left - x;
                break;
            case TOP:
                dy = top - y;
                break;
            case RIGHT:
                dx = right - x;
                break;
            case BOTTOM:
                dy = bottom - y;
                break;
            case CENTER:
                dx = (left + right) / 2 - x;
                dy = (top + bottom) / 2 - y;
                break;
            default:
                break;
        }
        return new Pair<Float, Float>(dx, dy);
    }

    private static boolean near(float x, float y, float px, float py, float radius) {
        return Math.hypot(x - px, y - py) <= radius;
    }

    private static float dp(Context context, float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }
}

package unnamed;

import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Null-safe checks and conversions between Rect and RectF.
 */
public final class RectUtils {

    private RectUtils() {
    }

    public static boolean isNullOrEmpty(Rect rect) {
        return rect == null || rect.isEmpty();
    }

    public static boolean isNullOrEmpty(RectF rect) {
        return rect == null || rect.isEmpty();
    }

    public static RectF toRectF(Rect rect) {
        return new RectF(rect);
    }

    /**
     * Rounds each side to the nearest pixel.
     */
    public static Rect toRect(RectF rect) {
        Rect result = new Rect();
        rect.round(result);
        return result;
    }
}

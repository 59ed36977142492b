package unnamed;

import android.graphics.Rect;

/**
 * Aspect-ratio arithmetic of the crop window: the ratio is width / height, and each edge can be
 * worked out from the other three.
 */
public final class CropMath {

    private CropMath() {
    }

    public static float calculateAspectRatio(Rect rect) {
        return (float) rect.width() / (float) rect.height();
    }

    public static float calculateAspectRatio(float left, float top, float right, float bottom) {
        return (right - left) / (bottom - top);
    }

    public static float calculateLeft(float top, float right, float bottom, float aspectRatio) {
        return right - (bottom - top) * aspectRatio;
    }

    public static float calculateTop(float left, float right, float bottom, float aspectRatio) {
        return bottom - (right - left) / aspectRatio;
    }

    public static float calculateRight(float left, float top, float bottom, float aspectRatio) {
        return left + (bottom - top) * aspectRatio;
    }

    public static float calculateBottom(float left, float top, float right, float aspectRatio) {
        return top + (right - left) / aspectRatio;
    }

    public static float calculateWidth(float top, float bottom, float aspectRatio) {
        return (bottom - top) * aspectRatio;
    }

    public static float calculateHeight(float left, float right, float aspectRatio) {
        return (right - left) / aspectRatio;
    }
}

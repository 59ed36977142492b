package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;

/**
 * The paints of the crop overlay: the frame, the guidelines, the corner handles and the shade over
 * the area outside the crop window. Sizes are in dp.
 */
public final class CropPaints {

    private static final float FRAME_WIDTH_DP = 2;
    private static final float GUIDELINE_WIDTH_DP = 1;
    private static final float HANDLE_WIDTH_DP = 4;

    private CropPaints() {
    }

    /**
     * The padding around the crop window, in dp; half of it sizes the handles.
     */
    public static float getDefaultPadding() {
        return 6;
    }

    /**
     * The length of each corner handle, in dp.
     */
    public static float getDefaultCornerSize() {
        return 20;
    }

    public static Paint newFramePaint(Context context) {
        return stroke(context, FRAME_WIDTH_DP, Color.WHITE);
    }

    public static Paint newGuidelinePaint(Context context) {
        return stroke(context, GUIDELINE_WIDTH_DP, 0xAAFFFFFF);
    }

    public static Paint newHandlePaint(Context context) {
        return stroke(context, HANDLE_WIDTH_DP, Color.WHITE);
    }

    public static Paint newShadePaint() {
        Paint paint = new Paint();
        paint.setColor(0xB0000000);
        paint.setStyle(Paint.Style.FILL);
        return paint;
    }

    private static Paint stroke(Context context, float widthDp, int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, widthDp,
                context.getResources().getDisplayMetrics()));
        return paint;
    }
}

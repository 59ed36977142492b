/*
 * Stores a maximum width and height, both 0 by default, and computes a size that keeps the source
 * aspect ratio within them. A bound of zero or less leaves that side unconstrained.
 */
package com.sankuai.xm.chatkit.msg.view;

/**
 * 缩放配置
 */
public class ScaleConfig extends BaseConfig{

    /**
     * 最大宽度
     */
    private int maxWidth;
    /**
     * 最大高度
     */
    private int maxHeight;

    public ScaleConfig setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
        return this;
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public ScaleConfig setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        return this;
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    /**
     * 根据原始大小和最大宽高计算缩放后的大小(大小等比例缩放)
     * @param width 原始宽度
     * @param height 原始高度
     * @return 缩放后的宽和高
     */
    public int[] computeScaledSize(int width, int height) {
        int scaledWidth = 0;
        int scaledHeight = 0;
        // Only width bounded: 400x300 with maxWidth 200 gives 200x150. Integer division truncates,
        // and a zero width throws ArithmeticException.
        if (maxHeight <= 0) {
            scaledWidth = maxWidth;
            scaledHeight = maxWidth * height / width;
        } else if (maxWidth <= 0) {
            scaledHeight = maxHeight;
            scaledWidth = maxHeight * width / height;
        } else {
            // Both bounded, so the smaller ratio wins: 400x100 in 200x200 gives 200x50. Smaller
            // images scale up too, so 100x50 becomes 200x100.
            float factor = Math.min((float)maxWidth/width, (float)maxHeight/height);
            scaledWidth = (int) (factor*width);
            scaledHeight = (int) (factor*height);           
        }
        return new int[]{scaledWidth, scaledHeight};
    }
}

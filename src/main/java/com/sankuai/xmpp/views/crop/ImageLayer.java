package com.sankuai.xmpp.views.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import unnamed.CropEdge;

/**
 * The picture under the crop window. The picture is scaled to fit the layer and drawn from its top
 * left corner, so the crop window's edge positions are also pixel positions in getBitmap().
 */
class ImageLayer extends CropLayer {

    private final Context context;
    private final FrameLayout container;
    ImageView imageView;
    private Bitmap source;
    private Bitmap fitted;
    private boolean imageShown = true;

    ImageLayer(CropLayersView owner, Context context, FrameLayout container) {
        super(owner);
        this.context = context;
        this.container = container;
    }

    void init() {
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setImageMatrix(new Matrix());
        container.addView(imageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    ViewGroup getContainer() {
        return container;
    }

    ImageView getImageView() {
        return imageView;
    }

    void setBitmap(Bitmap bitmap) {
        source = bitmap;
        fitted = null;
        applyBitmap(getBitmap());
    }

    void replaceBitmap(Bitmap bitmap) {
        setBitmap(bitmap);
    }

    /**
     * The picture at the size it is shown; null until the layer has a size.
     */
    Bitmap getBitmap() {
        if (fitted == null && source != null && container.getWidth() > 0 && container.getHeight() > 0) {
            float scale = Math.min((float) container.getWidth() / source.getWidth(),
                    (float) container.getHeight() / source.getHeight());
            int w = Math.max(1, Math.round(source.getWidth() * scale));
            int h = Math.max(1, Math.round(source.getHeight() * scale));
            fitted = Bitmap.createScaledBitmap(source, w, h, true);
        }
        return fitted != null ? fitted : source;
    }

    /**
     * Where the picture is drawn in the layer; with refresh the picture is fitted to the layer's
     * current size first.
     */
    Rect getDisplayRect(boolean refresh) {
        Bitmap bitmap = getBitmap();
        if (bitmap == null || fitted == null) {
            return null;
        }
        if (refresh) {
            applyBitmap(bitmap);
        }
        return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    Drawable getDrawable() {
        return imageView.getDrawable();
    }

    /**
     * The part of the bitmap inside the crop window, or the bitmap when the window is empty.
     */
    Bitmap cropBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int left = Math.max(0, (int) CropEdge.LEFT.getPosition());
        int top = Math.max(0, (int) CropEdge.TOP.getPosition());
        int width = Math.min((int) CropEdge.getCropWidth(), bitmap.getWidth() - left);
        int height = Math.min((int) CropEdge.getCropHeight(), bitmap.getHeight() - top);
        if (width <= 0 || height <= 0) {
            return bitmap;
        }
        return Bitmap.createBitmap(bitmap, left, top, width, height);
    }

    /**
     * Shows a bitmap; may be called from any thread.
     */
    void applyBitmap(final Bitmap bitmap) {
        imageView.post(new Runnable() {
            @Override
            public void run() {
                imageView.setImageBitmap(imageShown ? bitmap : null);
            }
        });
    }

    void setImageShown(boolean shown) {
        imageShown = shown;
        applyBitmap(getBitmap());
    }

    void setImageVisible(boolean visible) {
        imageView.setVisibility(visible ? android.view.View.VISIBLE : android.view.View.INVISIBLE);
    }
}

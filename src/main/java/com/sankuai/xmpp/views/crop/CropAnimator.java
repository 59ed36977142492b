package com.sankuai.xmpp.views.crop;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import unnamed.CropEdge;

/**
 * When the finger leaves the crop window, the cropped part grows from the window to the frame the
 * overlay last drew (setTargetRect); at the end the crop view takes it as its new picture.
 */
class CropAnimator extends CropLayer {

    private static final long DURATION_MS = 300;

    private final Context context;
    private final FrameLayout container;
    private ImageView preview;
    private ValueAnimator animator;
    private Bitmap pending;
    private final RectF targetRect = new RectF();

    CropAnimator(CropLayersView owner, Context context, FrameLayout container) {
        super(owner);
        this.context = context;
        this.container = container;
    }

    void init() {
        preview = new ImageView(context);
        preview.setScaleType(ImageView.ScaleType.FIT_XY);
        preview.setVisibility(View.GONE);
        container.addView(preview, new FrameLayout.LayoutParams(0, 0));
    }

    @Override
    ViewGroup getContainer() {
        return container;
    }

    void setTargetRect(RectF rect) {
        targetRect.set(rect);
    }

    /**
     * The cropped picture to animate; may be called from any thread.
     */
    void animateTo(Bitmap bitmap) {
        synchronized (this) {
            pending = bitmap;
        }
    }

    boolean isRunning() {
        return animator != null && animator.isRunning();
    }

    /**
     * The picture below may show again once no animation is running.
     */
    boolean shouldShowImage() {
        return !isRunning();
    }

    void start() {
        final Bitmap cropped;
        synchronized (this) {
            if (pending == null) {
                pending = owner.imageLayer.cropBitmap(owner.imageLayer.getBitmap());
            }
            cropped = pending;
        }
        if (cropped == null) {
            owner.resetWithBitmap(owner.imageLayer.getBitmap(), false);
            return;
        }
        final RectF from = new RectF(CropEdge.LEFT.getPosition(), CropEdge.TOP.getPosition(),
                CropEdge.RIGHT.getPosition(), CropEdge.BOTTOM.getPosition());
        final RectF to = targetRect.isEmpty() ? new RectF(from) : new RectF(targetRect);
        if (!owner.animate) {
            finish(cropped);
            return;
        }
        preview.setImageBitmap(cropped);
        preview.setVisibility(View.VISIBLE);
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION_MS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (Float) animation.getAnimatedValue();
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) preview.getLayoutParams();
                lp.leftMargin = (int) (from.left + (to.left - from.left) * f);
                lp.topMargin = (int) (from.top + (to.top - from.top) * f);
                lp.width = (int) (from.width() + (to.width() - from.width()) * f);
                lp.height = (int) (from.height() + (to.height() - from.height()) * f);
                preview.setLayoutParams(lp);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled) {
                    finish(cropped);
                }
            }
        });
        animator.start();
    }

    void cancel() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        preview.setVisibility(View.GONE);
    }

    void reset() {
        cancel();
        synchronized (this) {
            pending = null;
        }
        preview.setImageBitmap(null);
    }

    private void finish(Bitmap cropped) {
        owner.resetWithBitmap(cropped, true);
    }
}

/*
 * Dims the activity by showing a full-screen popup over its content view; the popup's background
 * drawable sets the colour. A screen-dim wake lock keeps the display from sleeping while the popup
 * is up. show and showWithBackground take the lock and then display the popup, hide dismisses the
 * popup and drops the lock, and destroy does the same before clearing both references, after which
 * show and hide must not be called.
 */
package com.sankuai.xmpp.views;

import com.sankuai.xmpp.R;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.PowerManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 全屏深色覆盖层。
 */
@SuppressWarnings("deprecation")
public class DimOverlay {
    private Activity activity;
    private PopupWindow popup;
    private PowerManager.WakeLock wakeLock;

    public DimOverlay(Activity activity) {
        this.activity = activity;
        View view = new View(activity);
        // The blank view covers the whole window.
        popup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "dim_wake_loc");
        // Not reference counted, so one release ends the lock however many acquires came before;
        // the isHeld checks in the helpers also make repeated show or hide calls harmless.
        wakeLock.setReferenceCounted(false);
    }

    private static final void releaseLock(PowerManager.WakeLock lock) {
        if (lock != null && lock.isHeld()) {
            lock.release();
        }
    }

    private static final void acquireLock(PowerManager.WakeLock lock) {
        if (lock != null && !lock.isHeld()) {
            lock.acquire();
        }
    }

    /**
     * 显示覆盖层
     */
    public final void show() {
        // Alpha 224 of 255 makes the default black about 88% opaque.
        showWithBackground(new ColorDrawable(Color.argb(224, 0, 0, 0)));
    }

    /**
     * 显示覆盖层
     *
     * @param bg 覆盖层背景图
     */
    public final void showWithBackground(Drawable bg) {
        acquireLock(wakeLock);
        popup.setBackgroundDrawable(bg);
        popup.showAtLocation((View) activity.findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
    }

    /**
     * 隐藏覆盖层
     */
    public final void hide() {
        popup.dismiss();
        releaseLock(wakeLock);
    }

    /**
     * 销毁覆盖层
     */
    public final void destroy() {
        releaseLock(wakeLock);
        popup.dismiss();
        popup = null;
        activity = null;
    }
}

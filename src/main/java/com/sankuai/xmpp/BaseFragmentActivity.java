/*
 * Base for fragment activities. It pairs UI-bus registration, Analytics and ForegroundTracker
 * calls with onStart and onStop, and reports statistics on resume and pause. A
 * swipe-right-to-go-back gesture is also available to subclasses. dispatchTouchEvent passes each
 * touch to a GestureDetector only when the gesture is enabled and the touch is inside getTouchRect
 * and outside getExcludedRect. onFling then calls onBackPressed for a quick, mostly horizontal
 * swipe to the right.
 */
package com.sankuai.xmpp;

import com.google.inject.Inject;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.sankuai.xmpp.utils.ForegroundTracker;

import roboguice.activity.RoboFragmentActivity;

import unnamed.Analytics;
import unnamed.AsyncEventBus;
import unnamed.StatisticsTrackerProvider;
import unnamed.MainThreadEventBus;
import unnamed.UpdateManager;

public class BaseFragmentActivity extends RoboFragmentActivity {
    @Inject
    protected MainThreadEventBus uiBus;
    @Inject
    public AsyncEventBus backgroundBus;
    /**
     * Created in onCreate and used only by dispatchTouchEvent.
     */
    private GestureDetector gestureDetector;
    private boolean registered;
    @Inject
    ForegroundTracker mDxAppStateManager;

    /**
     * Bound to this activity and registered on the UI bus next to it.
     */
    private final UpdateManager eventListener = new UpdateManager(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gestureDetector = new GestureDetector(this, gestureListener);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Analytics.getInstance().trackActivityStart(this);
        if (!registered) {
            uiBus.register(this);
            uiBus.register(eventListener);
            registered = true;
        }
        mDxAppStateManager.onActivityStarted(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isTrackingEnabled()) {
            StatisticsTrackerProvider.getInstance().onResumed(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isTrackingEnabled()) {
            StatisticsTrackerProvider.getInstance().onPaused(this);
        }
    }

    @Override
    protected void onStop() {
        Analytics.getInstance().trackActivityEnd(this);
        if (registered) {
            uiBus.unregister(this);
            uiBus.unregister(eventListener);
            registered = false;
        }
        super.onStop();
        mDxAppStateManager.onActivityStopped(BaseFragmentActivity.this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector only observes events; every event still goes to super, so child views
        // receive the same touches.
        if (isGestureEnabled()) {
            Rect touchRect = getTouchRect();
            // A null touch rect means the whole window; a null excluded rect means nothing is
            // excluded. Example: a touch at (10, 200) inside a touch rect of (0, 0, 100, 1000)
            // reaches the detector unless the excluded rect contains that point.
            if (touchRect == null || touchRect.contains((int) ev.getX(), (int) ev.getY())) {
                Rect excludedRect = getExcludedRect();
                if (excludedRect == null || !excludedRect.contains((int) ev.getX(), (int) ev.getY())) {
                    gestureDetector.onTouchEvent(ev);
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 子类重载 isGestureEnabled() 以启用右滑返回，getTouchRect() 限定手势区域
     */
    public boolean isGestureEnabled() {
        return false;
    }

    /**
     * Override to limit where a swipe may start; coordinates are those of the MotionEvent in
     * dispatchTouchEvent.
     */
    public Rect getTouchRect() {
        return null;
    }

    /**
     * Override to carve out an area, for example a horizontally scrolling view, where touches
     * don't feed the detector.
     */
    public Rect getExcludedRect() {
        return null;
    }

    /**
     * Override to return false to skip the resume and pause statistics only.
     */
    protected boolean isTrackingEnabled() {
        return true;
    }

    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float vX, float vY) {
            if (e1 != null && e2 != null) {
                //只处理横向滑动事件，纵向滑动事件直接忽略，在上面dispatchTouchEvent中直接传递给子View即可
                if (Math.abs(e2.getY() - e1.getY()) < 50) {
                    if (e2.getX() - e1.getX() > 150 && e2.getEventTime() - e2.getDownTime() < 500) {
                        onBackPressed();
                    }
                }
            }
            // The super result is returned, so the fling is not reported as consumed.
            return super.onFling(e1, e2, vX, vY);
        }
    };
}

/*
 * A button that records how long the last press lasted, in milliseconds, for callers to read
 * through getClickDuration. All other touch handling goes to Button.
 */
package com.sankuai.xmpp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

public class StatisticsButton extends Button {

    private long touchDownTime;
    private int clickDuration;

    public StatisticsButton(Context context) {
        super(context);
    }

    public StatisticsButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StatisticsButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                clickDuration = 0;
                touchDownTime = System.currentTimeMillis();
                break;
            }
            case MotionEvent.ACTION_UP: {
                // The duration is measured only when a down time exists and nothing has been
                // recorded since that down. For example, a down at 1000 and an up at 1250 give
                // 250.
                if (touchDownTime > 0 &&  clickDuration == 0) {
                    clickDuration = (int)(System.currentTimeMillis() - touchDownTime);
                } else {
                    clickDuration = 0;
                }
                // Clearing the down time makes an up without a new down report 0.
                touchDownTime = 0;
                break;
            }
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    public int getClickDuration() {
        return clickDuration;
    }
}

package com.sankuai.xmpp.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * Grid whose cells can be reordered by dragging. A long press on a cell reports it through
 * onValueChanged and lifts it; while the finger moves, each new cell it crosses is reported as
 * onRangeChanged(from, to); lifting the finger reports onReset. Positions at or below the minimum
 * and at or above the maximum invalid position (the grid's filler cells) take no part.
 */
public class DragGridView extends GridView implements AdapterView.OnItemLongClickListener {
    private OnValueChangeListener changeListener;
    private int minInvalidPosition = -1;
    private int maxInvalidPosition = Integer.MAX_VALUE;
    private int dragPosition = INVALID_POSITION;
    private Bitmap dragImage;
    private float touchX;
    private float touchY;
    private float grabOffsetX;
    private float grabOffsetY;

    public DragGridView(Context context) {
        super(context);
        setOnItemLongClickListener(this);
    }

    public DragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemLongClickListener(this);
    }

    public DragGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOnItemLongClickListener(this);
    }

    public void setOnChangeListener(OnValueChangeListener listener) {
        this.changeListener = listener;
    }

    public void setMinInvalidPosition(int position) {
        this.minInvalidPosition = position;
    }

    public void setMaxInvalidPosition(int position) {
        this.maxInvalidPosition = position;
    }

    private boolean isValid(int position) {
        return position != INVALID_POSITION && position > minInvalidPosition && position < maxInvalidPosition;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (!isValid(position)) {
            return false;
        }
        if (changeListener != null) {
            changeListener.onValueChanged(position);
        }
        dragPosition = position;
        view.setDrawingCacheEnabled(true);
        Bitmap cache = view.getDrawingCache();
        dragImage = cache == null ? null : Bitmap.createBitmap(cache);
        view.setDrawingCacheEnabled(false);
        grabOffsetX = touchX - view.getLeft();
        grabOffsetY = touchY - view.getTop();
        view.setVisibility(View.INVISIBLE);
        invalidate();
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        touchX = ev.getX();
        touchY = ev.getY();
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragPosition != INVALID_POSITION || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragPosition == INVALID_POSITION) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                int position = pointToPosition((int) ev.getX(), (int) ev.getY());
                if (isValid(position) && position != dragPosition) {
                    if (changeListener != null) {
                        changeListener.onRangeChanged(dragPosition, position);
                    }
                    dragPosition = position;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragPosition = INVALID_POSITION;
                dragImage = null;
                if (changeListener != null) {
                    changeListener.onReset();
                }
                invalidate();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (dragPosition != INVALID_POSITION && dragImage != null) {
            canvas.drawBitmap(dragImage, touchX - grabOffsetX, touchY - grabOffsetY, null);
        }
    }
}

/*
 * Draws a vertical strip of letters evenly spaced from top to bottom and maps a finger's height to
 * one of them. Drawing and touch handling share selectedIndex, which marks the highlighted letter,
 * and touching, which tints the background; a touch updates them and requests a redraw. The
 * listener is told only when the touched letter differs from the last one. Lifting the finger
 * clears the selection, so the same letter can fire again.
 */
package za.co.immedia.pinnedheaderlistview;

import com.sankuai.xmpp.R;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class LettersIndexSelectionBar extends View {

    OnTouchingLetterChangedListener listener;

    public int textSize = 15;

    /**
     * -1 means no letter is highlighted; this is also the state after ACTION_UP.
     */
    int selectedIndex = -1;

    Paint paint = new Paint();

    private boolean touching = false;

    //Default array
    private String[] letters = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O",
            "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    public LettersIndexSelectionBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initTextSize();
    }

    public LettersIndexSelectionBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        initTextSize();
    }

    public LettersIndexSelectionBar(Context context) {
        super(context);

        initTextSize();
    }

    private void initTextSize(){
        // Replaces the field default of 15 with the dimension in pixels, truncated to int.
        textSize = (int)getResources().getDimension(R.dimen.letter_size);
    }

    public String[] getLettersArray(){
        return letters;
    }

    //Set the letters array to be populated in the sideBar
    public void setLettersArray(String[] letters){
        // Keeps the caller's array itself, which getLettersArray then returns; no redraw is
        // requested here.
        this.letters = letters;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(touching){
            canvas.drawColor(Color.parseColor("#40000000"));
        }

        //Canvas context width and height
        int height = getHeight();
        int width = getWidth();

        //Compute single letter height
        float singleHeight = (height-2) * 1f / letters.length;

        //Render each letter in the side bar
        for (int i = 0; i < letters.length; i++) {
            paint.setAntiAlias(true);
            paint.setTextSize(textSize);

            if(i == selectedIndex) {
                paint.setColor(Color.parseColor("#3399ff"));
            }else{
                paint.setColor(Color.parseColor("#9d9fa3"));
            }
            paint.setFakeBoldText(true);
            float xPos = width / 2 - paint.measureText(letters[i]) / 2;
            // The baseline sits at the bottom of band i, so in that example letter 0 is drawn at y
            // 10 and letter 3 at y 40.
            float yPos = singleHeight * i + singleHeight;

            canvas.drawText(letters[i], xPos, yPos, paint);

            // Reset clears color, size and bold, which is why they are set again at the top of
            // each pass.
            paint.reset();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        final int action = event.getAction();
        final float y = event.getY();
        final int oldSelected = selectedIndex;
        final OnTouchingLetterChangedListener listener = this.listener;

        // Scales y to an index over the full height; with height 270, 27 letters and y 45,
        // 45/270*27 is 4.5, truncated to 4, the "D" entry.
        final int touchedIndex = (int)(y / getHeight() * letters.length);

        switch (action) {
            case MotionEvent.ACTION_UP:
                touching = false;
                selectedIndex = -1;
                invalidate();
                break;

            case MotionEvent.ACTION_DOWN:
                touching = true;
                // With no listener set, a touch tints the bar but never selects a letter.
                if (oldSelected != touchedIndex && listener != null) {
                    if (touchedIndex >= 0 && touchedIndex < letters.length) {
                        listener.onTouchingLetterChanged(letters[touchedIndex]);
                        selectedIndex = touchedIndex;
                        invalidate();
                    }
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (oldSelected != touchedIndex && listener != null) {
                    if (touchedIndex >= 0 && touchedIndex < letters.length) {
                        listener.onTouchingLetterChanged(letters[touchedIndex]);
                        selectedIndex = touchedIndex;
                        invalidate();
                    }
                }
                break;
        }
        // Every event is consumed and View's usual dispatch is skipped, so onTouchEvent below is
        // not reached through this path.
        return true;

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    public void setOnTouchingLetterChangedListener(
            OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }
}

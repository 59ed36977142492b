/*
 * Draws one row of a wheel picker. position is the row's settled y, offset is the temporary drag
 * shift, and their sum is where the row is drawn. setOffset moves the row during a drag, and
 * scroll folds a finished drag into position and zeroes offset. draw chooses colour and size by
 * whether the row overlaps the centre band, growing the text toward selectedTextSize as it nears
 * the centre, then shortens the text with an ellipsis and centres it in the row.
 */
package com.sankuai.xmpp.views;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;

class WheelItem {
    public int index;
    public String text;
    public int x;
    public int position;
    public int offset;
    private Rect textBounds;
    final WheelView wheel;
    private TextPaint paint;

    public WheelItem(WheelView wheel) {
        this.wheel = wheel;
        this.index = 0;
        this.text = "";
        this.x = 0;
        this.position = 0;
        this.offset = 0;
    }

    public void draw(Canvas canvas, int textWidth) {
        float px;

        // Paint and bounds are created on the first draw and reused after that; isInRange reads
        // textBounds, so it needs draw to have run once.
        if (this.paint == null) {
            this.paint = new TextPaint();
            this.paint.setAntiAlias(true);
        }
        if (this.textBounds == null) {
            this.textBounds = new Rect();
        }
        if (this.isAtCenter()) {
            this.paint.setColor(this.wheel.selectedTextColor);
            float distance = this.getCenterDistance();
            distance = distance > 0.0F ? distance : distance * -1.0F;
            float minSize = this.wheel.textSize;
            float maxSize = this.wheel.selectedTextSize - this.wheel.textSize;

            // Example: textSize 14, selectedTextSize 20, itemHeight 40 and distance 10 give 14 + 6
            // * (1 - 10/40) = 18.5; a distance of 0 gives the full selected size.
            px = minSize + maxSize * (1.0F - distance / this.wheel.itemHeight);
            this.paint.setTextSize(px);
        } else {
            this.paint.setColor(this.wheel.textColor);
            this.paint.setTextSize(this.wheel.textSize);
        }
        // The ellipsized text overwrites this.text, so later draws start from the shortened
        // string.
        this.text = (String) TextUtils.ellipsize(this.text, this.paint, textWidth, TextUtils.TruncateAt.END);
        this.paint.getTextBounds(this.text, 0, this.text.length(), this.textBounds);
        if (this.isInRange()) {
            // Centres the text horizontally within itemWidth and puts the baseline half the text
            // height below the row's middle.
            canvas.drawText(this.text,
                    this.x + this.wheel.itemWidth / 2.0F - this.textBounds.width() / 2,
                    this.position + this.offset + this.wheel.itemHeight / 2 + this.textBounds.height() / 2,
                    this.paint);
        }
    }

    public boolean isInRange() {
        return !((this.position + this.offset) > this.wheel.viewHeight || (this.position + this.offset + this.wheel.itemHeight / 2 + this.textBounds.height() / 2) < 0);
    }

    /**
     * Set current offset
     */
    public void setOffset(int offset) {
        this.offset = offset;
    }

    /**
     * Update the item's position and reset offset
     */
    public void scroll(int offset) {
        this.offset = 0;
        this.position += offset;
    }

    /**
     * Returns true if this item is at the center
     */
    public boolean isAtCenter() {
        // The centre band runs from viewHeight/2 - itemHeight/2 + 2 to viewHeight/2 + itemHeight/2
        // - 2. A row counts if its top or bottom lies in the band or it spans the band. Example:
        // viewHeight 200 and itemHeight 40 give a band of 82 to 118, so a row from 70 to 110
        // counts.
        return ((this.position + this.offset) >= (this.wheel.viewHeight / 2.0F - this.wheel.itemHeight / 2 + 2) && (this.position + this.offset) <= (this.wheel.viewHeight / 2.0F + this.wheel.itemHeight / 2 - 2)) ||
                ((this.position + this.offset + this.wheel.itemHeight) >= (this.wheel.viewHeight / 2.0F - this.wheel.itemHeight / 2 + 2) && (this.position + this.offset + this.wheel.itemHeight) <= (this.wheel.viewHeight / 2.0F + this.wheel.itemHeight / 2 - 2)) ||
                ((this.position + this.offset) <= (this.wheel.viewHeight / 2.0F - this.wheel.itemHeight / 2 + 2) && (this.position + this.offset + this.wheel.itemHeight) >= (this.wheel.viewHeight / 2.0F + this.wheel.itemHeight / 2 - 2));
    }

    public float getCenterDistance() {
        // Signed gap from the row's top to where a centred row's top would be. Example: 200/2 -
        // 40/2 - 70 = 10.
        return this.wheel.viewHeight / 2.0F - this.wheel.itemHeight / 2 - (this.position + this.offset);
    }
}

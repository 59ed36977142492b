package com.sankuai.xmpp.views;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Edit box whose length counts a wide (full-width) character as one and a narrow one as half, so
 * a limit of 12 takes 12 Chinese characters or 24 Latin ones.
 */
public class FullWidthLengthEditView extends EditText {

    public FullWidthLengthEditView(Context context) {
        super(context);
    }

    public FullWidthLengthEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FullWidthLengthEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Limits the text to maxLength wide characters.
     */
    public void setMaxLength(int maxLength) {
        setFilters(new InputFilter[] { new FullWidthLengthFilter(this, maxLength) });
    }

    /**
     * The length in wide characters, a narrow one counting half, rounded up.
     */
    public int getTextLength() {
        return (countWideLength(getText().toString()) + 1) / 2;
    }

    public void setTextAndSelection(String text) {
        setText(text);
        setSelection(getText().length());
    }

    /**
     * Width in narrow units: 2 for each wide character, 1 for the others.
     */
    int countWideLength(String text) {
        int count = 0;
        for (int i = 0; i < text.length(); i++) {
            count += isWideChar(text.charAt(i)) ? 2 : 1;
        }
        return count;
    }

    /**
     * Anything outside ASCII and the half-width forms counts as wide.
     */
    boolean isWideChar(char c) {
        return !(c < 0x80 || (c >= 0xFF61 && c <= 0xFFDC) || (c >= 0xFFE8 && c <= 0xFFEE));
    }
}

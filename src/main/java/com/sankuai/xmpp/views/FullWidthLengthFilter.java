/*
 * Limits an edit box by width instead of character count. The limit is twice maxLength, and widths
 * are measured by the editor's countWideLength. Each edit is accepted whole, cut short or
 * rejected, depending on how much width remains.
 */
package com.sankuai.xmpp.views;

import android.text.InputFilter;
import android.text.Spanned;

class FullWidthLengthFilter implements InputFilter {
    final FullWidthLengthEditView editView;
    /**
     * 记录输入框的最大单宽度
     */
    private int maxWidth;

    public FullWidthLengthFilter(FullWidthLengthEditView editView, int maxLength) {
        this.editView = editView;
        this.maxWidth = maxLength * 2;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // 输入框里可以保留的width
        final int dstWidth = editView.countWideLength(dest.subSequence(dstart, dend).toString());
        final int currentWidth = editView.countWideLength(dest.toString());
        // The room left is the limit minus the width of the text that stays after the edit. For
        // example, a limit of 10 with a current width of 8 and nothing replaced leaves 2.
        final int valueDstWidth = maxWidth - (currentWidth - dstWidth);
        final int valueSrcWidth = editView.countWideLength(source.subSequence(start, end).toString());
        if (valueDstWidth <= 0) {
            return "";
        } else if (valueDstWidth < valueSrcWidth) {
            // Keeps source characters until the running width passes the room, counting wide
            // characters as 2 and others as 1. With room 2 and a narrow then a wide character, the
            // count goes 1 then 3, so only the first character is kept.
            int count = 0;
            int i;
            for (i = start; i <= end; i++) {
                if (editView.isWideChar(source.charAt(i))) {
                    count += 2;
                } else {
                    count++;
                }
                if (count > valueDstWidth) {
                    break;
                }
            }
            return source.subSequence(start, i);
        } else {
            // Returning null accepts the source unchanged, while the empty string above drops it.
            return null;
        }
    }
}

package com.sankuai.xmpp.views;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Text view that colours every occurrence (ignoring case) of the words it was given, in the text
 * it shows now and in any text set later.
 */
public class HighLightTextView extends TextView {
    private Set<String> highLights;
    private int highLightColor = Color.BLUE;
    private CharSequence plainText;

    public HighLightTextView(Context context) {
        super(context);
    }

    public HighLightTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HighLightTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setHighLightColor(int color) {
        this.highLightColor = color;
        refresh();
    }

    public void clearHighLights() {
        if (highLights != null) {
            highLights.clear();
        }
        refresh();
    }

    public void addHighLight(String word) {
        if (TextUtils.isEmpty(word)) {
            return;
        }
        if (highLights == null) {
            highLights = new LinkedHashSet<String>();
        }
        highLights.add(word);
        refresh();
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        plainText = text;
        super.setText(highlighted(text), type);
    }

    private void refresh() {
        if (plainText != null) {
            super.setText(highlighted(plainText), BufferType.SPANNABLE);
        }
    }

    private CharSequence highlighted(CharSequence text) {
        if (text == null || highLights == null || highLights.isEmpty()) {
            return text;
        }
        SpannableString spannable = new SpannableString(text);
        String lower = text.toString().toLowerCase(Locale.getDefault());
        for (String word : highLights) {
            String needle = word.toLowerCase(Locale.getDefault());
            int from = lower.indexOf(needle);
            while (from >= 0) {
                spannable.setSpan(new ForegroundColorSpan(highLightColor), from, from + needle.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                from = lower.indexOf(needle, from + needle.length());
            }
        }
        return spannable;
    }
}

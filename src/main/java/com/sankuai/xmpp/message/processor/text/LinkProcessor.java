package com.sankuai.xmpp.message.processor.text;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.Patterns;

import java.util.regex.Matcher;

import unnamed.PanelController;

/**
 * Marks the web addresses in a text as links in the link colour, while enabled. As the first
 * step of a panel chain it takes the chain's panel calls: the "height" is the link colour that
 * the message views and the settings page pass, the visibility whether links are marked.
 */
public class LinkProcessor implements PanelController {
    private boolean enabled = true;
    private int linkColor = Color.BLUE;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setLinkColor(int linkColor) {
        this.linkColor = linkColor;
    }

    @Override
    public CharSequence process(CharSequence src) {
        if (!enabled || src == null) {
            return src;
        }
        SpannableStringBuilder text = new SpannableStringBuilder(src);
        Matcher matcher = Patterns.WEB_URL.matcher(src);
        while (matcher.find()) {
            String url = matcher.group();
            if (!url.contains("://")) {
                url = "http://" + url;
            }
            text.setSpan(new URLSpan(url), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.setSpan(new ForegroundColorSpan(linkColor), matcher.start(), matcher.end(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }

    @Override
    public void setPanelHeight(int height) {
        setLinkColor(height);
    }

    @Override
    public void setPanelVisible(boolean visible) {
        setEnabled(visible);
    }

    /**
     * The text without its link marks.
     */
    @Override
    public CharSequence filterText(CharSequence src) {
        return src == null ? null : src.toString();
    }
}

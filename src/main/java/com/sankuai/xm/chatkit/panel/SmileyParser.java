/*
 * Turns smiley text into images. The constructor builds one regex alternation of every text the
 * group's provider lists, each quoted. replaceSmileys puts an ImageSpan of the provider's drawable
 * over each match. Each match's size is its positive per-key size if set, else a positive
 * defaultSize, else the xmui_smiley_bound dimension. With no group or provider, or when disabled,
 * the input comes back unchanged.
 */
package com.sankuai.xm.chatkit.panel;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.SmileyGroup;
import unnamed.XmuiDimens;

/**
 * 表情语解析器，能识别出<=>一一对应的表情语和表情图片<Drawable>。
 */
public class SmileyParser {
    private Context context;
    private SmileyGroup smileyConfig;

    private Pattern pattern;
    private Map<String, Integer> smileySizes;
    private int defaultSize = 0;
    private Set<String> smileyKeys = new HashSet<String>();
    private boolean enabled = true;

    public SmileyParser(Context context, SmileyGroup smileyConfig) {
        // Keeps the application context, so the parser holds no reference to a shorter-lived
        // context such as an Activity.
        this.context = context.getApplicationContext();
        this.smileyConfig = smileyConfig;

        this.pattern = buildPattern();
    }

    /**
     * The map is stored by reference and read on each replaceSmileys call; the method returns this
     * so it can be chained after the constructor.
     */
    public SmileyParser setSmileySizes(Map<String, Integer> smileySizes) {
        this.smileySizes = smileySizes;
        return this;
    }

    private Pattern buildPattern() {
        Pattern ret = null;
        if (smileyConfig != null && smileyConfig.provider != null) {
            // texts times 3 is only a starting capacity; the builder grows as needed.
            StringBuilder sb = new StringBuilder(smileyConfig.provider.getTexts().length * 3);
            sb.append('(');
            for (String key : smileyConfig.provider.getTexts()) {
                smileyKeys.add(key);
                // Pattern.quote makes characters such as ( [ or ) inside a smiley text match
                // literally.
                sb.append(Pattern.quote(key));
                sb.append('|');
            }
            // Replaces the trailing '|' left by the loop with the closing parenthesis.
            sb.replace(sb.length() - 1, sb.length(), ")");

            // Regex alternation takes the first listed text that matches, so if ":" comes before
            // ":)" in getTexts, ":)" in the input matches only ":".
            ret = Pattern.compile(sb.toString());
        }
        return ret;
    }

    /**
     * 生成表情替换后的CharSequence
     * @param cs 原始内容
     * @return 表情替换的内容
     */
    public CharSequence replaceSmileys(CharSequence cs) {
        if (smileyConfig != null && smileyConfig.provider != null && enabled) {
            int size;
            Integer tempSize;
            // The builder copies the text and any spans of cs; no characters are changed, so match
            // offsets from cs stay valid in sb.
            SpannableStringBuilder sb = new SpannableStringBuilder(cs);
            Matcher matcher = pattern.matcher(cs);
            while (matcher.find()) {
                String key = matcher.group();
                Drawable drawable = smileyConfig.provider.getDrawable(key);

                // A null map or a missing key gives null and falls through to the next source; for
                // example, with sizes {":)"=48} and defaultSize 0, ":)" gets 48 and any other key
                // gets the dimension resource.
                tempSize = smileySizes == null ? null : smileySizes.get(key);

                if (tempSize != null && tempSize > 0) {
                    size = tempSize;
                } else if (defaultSize > 0) {
                    size = defaultSize;
                } else {
                    size = context.getResources().getDimensionPixelSize(XmuiDimens.xmui_smiley_bound);
                }

                // Square bounds of size by size; the ImageSpan draws the drawable within these
                // bounds.
                drawable.setBounds(0, 0, size, size);
                // EXCLUSIVE_EXCLUSIVE keeps text typed right before or after the match out of the
                // span.
                sb.setSpan(new ImageSpan(drawable), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            return sb;
        }
        return cs;
    }

    public SmileyGroup getSmileyConfig() {
        return smileyConfig;
    }
}

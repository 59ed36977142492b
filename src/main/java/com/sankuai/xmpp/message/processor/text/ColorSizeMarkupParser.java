/*
 * Turns bracketed markup into styled text. [color=#rrggbb]…[/color] pairs become
 * foreground-coloured runs and [size=N]…[/size] pairs become runs sized in dip, with the tags
 * removed. parseMarkup copies the input into one SpannableStringBuilder, runs the colour pass and
 * then the size pass over it, and returns that builder. Each pass walks regex matches found in a
 * fixed snapshot string while it edits the builder. It therefore keeps a running count of removed
 * tag characters to map snapshot offsets onto the shrinking builder.
 */
package com.sankuai.xmpp.message.processor.text;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ColorSizeMarkupParser {
    private static ColorSizeMarkupParser sInstance;
    /**
     * Group 1 captures the six-digit hex colour and group 2 the shortest non-empty text before the
     * first closing tag. With CASE_INSENSITIVE, uppercase tags and hex digits also match.
     */
    private String colorRegex = "\\[color=(#[0-9a-f]{6})\\](.+?)\\[/color\\]";
    private String sizeRegex = "\\[size=([0-9]{1,})\\](.+?)\\[/size\\]";
    private final Pattern colorPattern = Pattern.compile(colorRegex, Pattern.CASE_INSENSITIVE);
    private final Pattern sizePattern = Pattern.compile(sizeRegex, Pattern.CASE_INSENSITIVE);

    private ColorSizeMarkupParser() {
    }

    /**
     * Creates the parser on the first call and returns that same object on every later call.
     */
    public static ColorSizeMarkupParser getInstance() {
        if (sInstance != null)
            return sInstance;
        else {
            sInstance = new ColorSizeMarkupParser();
            return sInstance;
        }
    }

    public CharSequence parseMarkup(CharSequence markup) {
        CharSequence parsed = "";
        // Null or empty input yields an empty, unstyled string rather than a builder.
        if (TextUtils.isEmpty(markup)) {
            return parsed;
        } else {
            SpannableStringBuilder parsedBuilder = new SpannableStringBuilder(markup);
            parsed = parsedBuilder;
            applyColorSpans(parsedBuilder, markup.toString());
            // The size pass runs on the text left after the colour pass, so its match offsets
            // already exclude the removed colour tags.
            applySizeSpans(parsedBuilder, parsedBuilder.toString());
        }
        return parsed;
    }

    private void applyColorSpans(SpannableStringBuilder markupBuilder, String markup) {

        // matches are found in the original text, so shift them by the tag characters already removed
        int lengthRemoved = 0;
        Matcher colorMatcher = colorPattern.matcher(markup);
        while (colorMatcher.find()) {
            String colorTag = colorMatcher.group().trim();
            int colorTagIndex = colorTag.indexOf('=');
            int closeTagIndex = colorTag.indexOf("]");

            // Example: in "[color=#ff0000]Hi[/color] x[color=#00ff00]Yo[/color]" the first match
            // spans 0–25 and shrinks to "Hi", so lengthRemoved becomes 23. The second match, found
            // at 27 in the snapshot, is then edited at 27 − 23 = 4.
            int start = colorMatcher.start() - lengthRemoved;
            int end = colorMatcher.end() - lengthRemoved;

            if (colorTagIndex < 0 || closeTagIndex <= 0 || colorTagIndex >= colorTag.length()) {
                continue;
            }

            String colorString = colorTag.substring(colorTagIndex + 1, closeTagIndex);
            int openCloseTagIndex = colorTag.indexOf("[/");
            int firstCloseTag = colorTag.substring(0, openCloseTagIndex)
                    .lastIndexOf("]");

            // A match whose inner text ends in ']' fails this check and is left as is, without
            // changing lengthRemoved.
            if (openCloseTagIndex > 0 && (firstCloseTag >= 0 && firstCloseTag < openCloseTagIndex-1)) {
                String urlText = colorTag.substring(colorTag.indexOf("]") + 1,
                        colorTag.lastIndexOf("[/"));
                markupBuilder.replace(start, end, urlText);
                markupBuilder.setSpan(new ForegroundColorSpan(Color.parseColor(colorString)), start, start + urlText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Adds the tag characters just removed: 25 − 2 = 23 in the example above.
                lengthRemoved = lengthRemoved + (end-start) - urlText.length();
            }
        }
    }

    private void applySizeSpans(SpannableStringBuilder markupBuilder, String markup) {
        int lengthRemoved = 0;
        // Matches are searched in a snapshot of the builder's current text, not in the markup
        // argument.
        Matcher sizeMatcher = sizePattern.matcher(markupBuilder.toString());
        while (sizeMatcher.find()) {
            String sizeTag = sizeMatcher.group().trim();
            int equalIndex = sizeTag.indexOf('=');
            int firstSizeCloseTag = sizeTag.indexOf("]");

            int start = sizeMatcher.start() - lengthRemoved;
            int end = sizeMatcher.end() - lengthRemoved;

            if (equalIndex < 0 || firstSizeCloseTag <= 0 || equalIndex >= sizeTag.length()) {
                continue;
            }

            String fontSizeString = sizeTag.substring(equalIndex + 1, firstSizeCloseTag);
            String fontText = sizeTag.substring(sizeTag.indexOf("]") + 1,
                    sizeTag.lastIndexOf("[/"));
            markupBuilder.replace(start, end, fontText);
            // The true flag makes the number a dip size. The regex's (.+?) guarantees the styled
            // run is at least one character long.
            markupBuilder.setSpan(new AbsoluteSizeSpan(Integer.valueOf(fontSizeString), true), start, start + fontText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            lengthRemoved = lengthRemoved + (end - start) - fontText.length();
        }
    }
}

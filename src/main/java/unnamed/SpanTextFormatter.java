/*
 * Turns inline markup into styled text. Each [color=#rrggbb]…[/color] pair becomes its inner text
 * with a foreground color span, and each [size=n]…[/size] pair becomes its inner text with an
 * absolute size span. process runs the color pass first and the size pass second on the same
 * builder. Spans from the first pass stay attached to the text that the second pass keeps. One
 * shared instance is obtained through getInstance.
 */
package unnamed;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SpanTextFormatter implements TextProcessor {

    private static SpanTextFormatter instance = null;

    /**
     * Matches are case-insensitive, and the lazy .+? makes each pair end at the first closing tag.
     * The color must be exactly six hex digits, and the size must be one or more decimal digits.
     */
    private String colorRegex = "\\[color=(#[0-9a-f]{6})\\](.+?)\\[/color\\]";
    private String sizeRegex = "\\[size=([0-9]{1,})\\](.+?)\\[/size\\]";
    private final Pattern colorPattern = Pattern.compile(colorRegex, Pattern.CASE_INSENSITIVE);
    private final Pattern sizePattern = Pattern.compile(sizeRegex, Pattern.CASE_INSENSITIVE);

    private SpanTextFormatter() {
    }

    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    public static synchronized SpanTextFormatter getInstance() {
        if (instance == null) {
            instance = new SpanTextFormatter();
        }
        return instance;
    }

    @Override
    public CharSequence process(CharSequence text) {
        // Null or empty input gives an empty string.
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        SpannableStringBuilder spannableContent = new SpannableStringBuilder(text);
        applyColorTags(spannableContent, text.toString());
        // The size pass reads the text left after the color tags were removed, so its match
        // positions already fit the builder.
        applySizeTags(spannableContent, spannableContent.toString());
        return spannableContent;
    }

    // Replaces each [color=#rrggbb]text[/color] with the inner text in that color.
    // The offset tracks how much shorter the content got through earlier replacements.
    private void applyColorTags(SpannableStringBuilder content, String text) {
        // Matching runs on the unchanged string, while replacements shrink the builder.
        // Subtracting offset maps each match back into the builder.
        Matcher matcher = colorPattern.matcher(text);
        int offset = 0;
        while (matcher.find()) {
            String value = matcher.group().trim();
            int begin = value.indexOf('=');
            int end = value.indexOf("]");
            // Example: for "ab[color=#ff0000]x[/color]cd" the match spans 2 to 26. The 24 tag
            // characters become "x", so offset grows by 23. A later match found at position 30 is
            // edited at 7.
            int b = matcher.start() - offset;
            int e = matcher.end() - offset;
            if (begin >= 0 && end > 0 && begin < value.length()) {
                // Takes the characters between '=' and the first ']', for example "#ff0000".
                String colorCode = value.substring(begin + 1, end);
                begin = value.indexOf("[/");
                end = value.substring(0, begin).lastIndexOf("]");
                // Requires at least one character between the last ']' before "[/" and the "[/"
                // itself, that is, a non-empty inner text.
                if (begin > 0 && end >= 0 && end < begin - 1) {
                    // The inner text runs from just after the first ']', which ends the opening
                    // tag, to the last "[/", which starts the closing tag.
                    begin = value.indexOf("]");
                    end = value.lastIndexOf("[/");
                    String newText = value.substring(begin + 1, end);
                    content.replace(b, e, newText);
                    // The span covers exactly the replaced inner text, and its bounds are
                    // exclusive so text typed at either edge is not colored.
                    content.setSpan(new ForegroundColorSpan(Color.parseColor(colorCode)), b, b + newText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    offset += (e - b - newText.length());
                }
            }
        }
    }

    // Replaces each [size=n]text[/size] with the inner text at size n (dip).
    private void applySizeTags(SpannableStringBuilder content, String text) {
        // Matching runs on the current builder contents, so color replacements already made are
        // reflected in the positions.
        Matcher matcher = sizePattern.matcher(content.toString());
        int offset = 0;
        while (matcher.find()) {
            String value = matcher.group().trim();
            int begin = value.indexOf('=');
            int end = value.indexOf("]");
            int b = matcher.start() - offset;
            int e = matcher.end() - offset;
            if (begin >= 0 && end > 0 && begin < value.length()) {
                String v = value.substring(begin + 1, end);
                int size;
                try {
                    // The pattern allows only digits, so parsing fails only on values too large
                    // for an int. Such a match is left untouched and does not change offset.
                    size = Integer.parseInt(v);
                } catch (NumberFormatException ex) {
                    continue;
                }
                begin = value.indexOf("]");
                end = value.lastIndexOf("[/");
                String newText = value.substring(begin + 1, end);
                content.replace(b, e, newText);
                content.setSpan(new AbsoluteSizeSpan(size, true), b, b + newText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                offset += (e - b - newText.length());
            }
        }
    }
}

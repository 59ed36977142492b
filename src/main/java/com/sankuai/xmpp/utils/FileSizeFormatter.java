package com.sankuai.xmpp.utils;

import android.util.Patterns;

import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Text helpers of the screens: sizes for people to read, links, and the matching of a search
 * query against names.
 */
public class FileSizeFormatter {

    /**
     * 1536 gives "1.5K", 3145728 gives "3.0M"; under 1024 bytes, "512B".
     */
    public static String format(long size) {
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024L * 1024) {
            return String.format(Locale.US, "%.1fK", size / 1024.0);
        } else if (size < 1024L * 1024 * 1024) {
            return String.format(Locale.US, "%.1fM", size / (1024.0 * 1024));
        }
        return String.format(Locale.US, "%.1fG", size / (1024.0 * 1024 * 1024));
    }

    public static String formatSize(long size) {
        return format(size);
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isValidUrl(String url) {
        return url != null && Patterns.WEB_URL.matcher(url.trim()).matches();
    }

    public static boolean hasScheme(String url) {
        return url != null && url.contains("://");
    }

    public static boolean isHttpUrl(String url) {
        return url != null && url.toLowerCase(Locale.US).startsWith("http://");
    }

    public static boolean isHttpsUrl(String url) {
        return url != null && url.toLowerCase(Locale.US).startsWith("https://");
    }

    /**
     * Equal text, whatever the case of its letters.
     */
    public static boolean textEquals(String a, String b) {
        return a != null && b != null && a.equalsIgnoreCase(b);
    }

    public static boolean containsText(String text, String query) {
        return text != null && query != null && text.contains(query);
    }

    /**
     * The text holds the query as a part, whatever the case of its letters.
     */
    public static boolean partialMatches(String text, String query) {
        return text != null && query != null
                && text.toLowerCase(Locale.US).contains(query.toLowerCase(Locale.US));
    }

    /**
     * The query as a regular expression that matches it literally.
     */
    public static String escapeRegex(String text) {
        return text == null ? "" : Pattern.quote(text);
    }

    /**
     * The parts of the text to mark as matching the query: each place where the whole query
     * stands, or else each of the query's characters that the text holds.
     */
    public static Set<String> getMatchPoints(String query, String text, boolean ignoreCase) {
        Set<String> points = new LinkedHashSet<String>();
        if (query == null || text == null || query.length() == 0) {
            return points;
        }
        Pattern whole = Pattern.compile(Pattern.quote(query), ignoreCase ? Pattern.CASE_INSENSITIVE : 0);
        Matcher matcher = whole.matcher(text);
        while (matcher.find()) {
            points.add(matcher.group());
        }
        if (points.isEmpty()) {
            for (int i = 0; i < query.length(); i++) {
                Matcher single = Pattern.compile(Pattern.quote(query.substring(i, i + 1)),
                        ignoreCase ? Pattern.CASE_INSENSITIVE : 0).matcher(text);
                if (single.find()) {
                    points.add(single.group());
                }
            }
        }
        return points;
    }
}

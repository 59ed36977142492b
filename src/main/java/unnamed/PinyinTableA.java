package unnamed;

import android.icu.text.Transliterator;

import java.util.Locale;

/**
 * Pinyin of the Hanzi U+3007 to U+57BF (PinyinLookup picks the table by code point). A reading
 * is lower case without tone marks ("长" gives chang); the tables hold the readings separated by
 * spaces. They come from the platform's ICU Han-Latin transform, which gives one reading a
 * character. A character without a reading is returned as it is.
 */
final class PinyinTableA {
    private static Transliterator hanToLatin;

    private PinyinTableA() {
    }

    static String lookup(int codePoint) {
        return readingOf(codePoint);
    }

    /**
     * The reading of one code point, shared by the tables A to F.
     */
    static synchronized String readingOf(int codePoint) {
        String text = new String(Character.toChars(codePoint));
        if (hanToLatin == null) {
            hanToLatin = Transliterator.getInstance("Han-Latin; Latin-ASCII");
        }
        String latin = hanToLatin.transliterate(text).trim().toLowerCase(Locale.ROOT);
        StringBuilder reading = new StringBuilder();
        for (int i = 0; i < latin.length(); i++) {
            char c = latin.charAt(i);
            if (c >= 'a' && c <= 'z') {
                reading.append(c);
            }
        }
        return reading.length() > 0 ? reading.toString() : text;
    }
}

package unnamed;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Pinyin of the Hanzi U+3007 to U+57BF (PinyinLookup picks the table by code point). A reading
 * is lower case without tone marks ("长" gives chang); every reading of a character, separated by
 * spaces ("长" gives "chang zhang"), from pinyin4j's tables. A character without a reading is
 * returned as it is.
 */
final class PinyinTableA {
    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

    static {
        FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        FORMAT.setVCharType(HanyuPinyinVCharType.WITH_U_UNICODE);
    }

    private PinyinTableA() {
    }

    static String lookup(int codePoint) {
        return readingOf(codePoint);
    }

    /**
     * The readings of one code point, shared by the tables A to F.
     */
    static synchronized String readingOf(int codePoint) {
        String text = new String(Character.toChars(codePoint));
        String[] readings = null;
        try {
            readings = Character.isBmpCodePoint(codePoint)
                    ? PinyinHelper.toHanyuPinyinStringArray((char) codePoint, FORMAT) : null;
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            // the format above is a valid one
        }
        if (readings == null || readings.length == 0) {
            return text;
        }
        Set<String> distinct = new LinkedHashSet<String>();
        for (String r : readings) {
            distinct.add(r.replace('\u00fc', 'u'));
        }
        return String.join(" ", distinct);
    }
}

package unnamed;

/**
 * Pinyin of the Hanzi U+57C0 to U+6180, in the form of PinyinTableA, which holds the transform.
 */
final class PinyinTableB {
    private PinyinTableB() {
    }

    static String lookup(int codePoint) {
        return PinyinTableA.readingOf(codePoint);
    }
}

package unnamed;

/**
 * Pinyin of the Hanzi U+8D6A to U+9FA5, in the form of PinyinTableA, which holds the transform.
 */
final class PinyinTableF {
    private PinyinTableF() {
    }

    static String lookup(int codePoint) {
        return PinyinTableA.readingOf(codePoint);
    }
}

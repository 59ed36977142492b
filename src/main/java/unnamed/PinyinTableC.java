package unnamed;

/**
 * Pinyin of the Hanzi U+6181 to U+7023, in the form of PinyinTableA, which holds the transform.
 */
final class PinyinTableC {
    private PinyinTableC() {
    }

    static String lookup(int codePoint) {
        return PinyinTableA.readingOf(codePoint);
    }
}

package unnamed;

/**
 * Pinyin of the Hanzi U+7EC8 to U+8D69, in the form of PinyinTableA, which holds the transform.
 */
final class PinyinTableE {
    private PinyinTableE() {
    }

    static String lookup(int codePoint) {
        return PinyinTableA.readingOf(codePoint);
    }
}

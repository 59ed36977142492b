package unnamed;

/**
 * Pinyin of the Hanzi U+7024 to U+7EC7, in the form of PinyinTableA, which holds the transform.
 */
final class PinyinTableD {
    private PinyinTableD() {
    }

    static String lookup(int codePoint) {
        return PinyinTableA.readingOf(codePoint);
    }
}

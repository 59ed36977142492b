package unnamed;

/**
 * Wraps whatever AccessibilityNodeInfoCompat.impl.newAccessibilityAction creates from one flag value and an optional name.
 */
public class AccessibilityActionCompat {

    final Object value;

    /**
     * Each constant is a single bit, with 1 << n equal to 2^n, so FLAG_1024 is 1 << 10 = 1024.
     * Distinct bits can be combined with | without overlap, and every constant here is created
     * with a null name.
     */
    public static final AccessibilityActionCompat FLAG_1 = new AccessibilityActionCompat(1 << 0, null);
    public static final AccessibilityActionCompat FLAG_2 = new AccessibilityActionCompat(1 << 1, null);
    public static final AccessibilityActionCompat FLAG_4 = new AccessibilityActionCompat(1 << 2, null);
    public static final AccessibilityActionCompat FLAG_8 = new AccessibilityActionCompat(1 << 3, null);
    public static final AccessibilityActionCompat FLAG_16 = new AccessibilityActionCompat(1 << 4, null);
    public static final AccessibilityActionCompat FLAG_32 = new AccessibilityActionCompat(1 << 5, null);
    public static final AccessibilityActionCompat FLAG_64 = new AccessibilityActionCompat(1 << 6, null);
    public static final AccessibilityActionCompat FLAG_128 = new AccessibilityActionCompat(1 << 7, null);
    public static final AccessibilityActionCompat FLAG_256 = new AccessibilityActionCompat(1 << 8, null);
    public static final AccessibilityActionCompat FLAG_512 = new AccessibilityActionCompat(1 << 9, null);
    public static final AccessibilityActionCompat FLAG_1024 = new AccessibilityActionCompat(1 << 10, null);
    public static final AccessibilityActionCompat FLAG_2048 = new AccessibilityActionCompat(1 << 11, null);
    public static final AccessibilityActionCompat FLAG_4096 = new AccessibilityActionCompat(1 << 12, null);
    public static final AccessibilityActionCompat FLAG_8192 = new AccessibilityActionCompat(1 << 13, null);
    public static final AccessibilityActionCompat FLAG_16384 = new AccessibilityActionCompat(1 << 14, null);
    public static final AccessibilityActionCompat FLAG_32768 = new AccessibilityActionCompat(1 << 15, null);
    public static final AccessibilityActionCompat FLAG_65536 = new AccessibilityActionCompat(1 << 16, null);
    public static final AccessibilityActionCompat FLAG_131072 = new AccessibilityActionCompat(1 << 17, null);
    public static final AccessibilityActionCompat FLAG_262144 = new AccessibilityActionCompat(1 << 18, null);
    public static final AccessibilityActionCompat FLAG_524288 = new AccessibilityActionCompat(1 << 19, null);
    public static final AccessibilityActionCompat FLAG_1048576 = new AccessibilityActionCompat(1 << 20, null);
    public static final AccessibilityActionCompat FLAG_2097152 = new AccessibilityActionCompat(1 << 21, null);

    public AccessibilityActionCompat(int flag, CharSequence name) {
        this(AccessibilityNodeInfoCompat.impl.newAccessibilityAction(flag, name));
    }

    /**
     * Private, so outside code always goes through the factory constructor.
     */
    private AccessibilityActionCompat(Object value) {
        this.value = value;
    }
}

package unnamed;

/**
 * Wraps whatever FlagFactory.impl.obtainLabel creates from one flag value and an optional name.
 */
public class FlagSet {

    final Object value;

    /**
     * Each constant is a single bit, with 1 << n equal to 2^n, so FLAG_1024 is 1 << 10 = 1024.
     * Distinct bits can be combined with | without overlap, and every constant here is created
     * with a null name.
     */
    public static final FlagSet FLAG_1 = new FlagSet(1 << 0, null);
    public static final FlagSet FLAG_2 = new FlagSet(1 << 1, null);
    public static final FlagSet FLAG_4 = new FlagSet(1 << 2, null);
    public static final FlagSet FLAG_8 = new FlagSet(1 << 3, null);
    public static final FlagSet FLAG_16 = new FlagSet(1 << 4, null);
    public static final FlagSet FLAG_32 = new FlagSet(1 << 5, null);
    public static final FlagSet FLAG_64 = new FlagSet(1 << 6, null);
    public static final FlagSet FLAG_128 = new FlagSet(1 << 7, null);
    public static final FlagSet FLAG_256 = new FlagSet(1 << 8, null);
    public static final FlagSet FLAG_512 = new FlagSet(1 << 9, null);
    public static final FlagSet FLAG_1024 = new FlagSet(1 << 10, null);
    public static final FlagSet FLAG_2048 = new FlagSet(1 << 11, null);
    public static final FlagSet FLAG_4096 = new FlagSet(1 << 12, null);
    public static final FlagSet FLAG_8192 = new FlagSet(1 << 13, null);
    public static final FlagSet FLAG_16384 = new FlagSet(1 << 14, null);
    public static final FlagSet FLAG_32768 = new FlagSet(1 << 15, null);
    public static final FlagSet FLAG_65536 = new FlagSet(1 << 16, null);
    public static final FlagSet FLAG_131072 = new FlagSet(1 << 17, null);
    public static final FlagSet FLAG_262144 = new FlagSet(1 << 18, null);
    public static final FlagSet FLAG_524288 = new FlagSet(1 << 19, null);
    public static final FlagSet FLAG_1048576 = new FlagSet(1 << 20, null);
    public static final FlagSet FLAG_2097152 = new FlagSet(1 << 21, null);

    public FlagSet(int flag, CharSequence name) {
        this(FlagFactory.impl.obtainLabel(flag, name));
    }

    /**
     * Private, so outside code always goes through the factory constructor.
     */
    private FlagSet(Object value) {
        this.value = value;
    }
}

package unnamed;

/**
 * Read timeout of an upload by the size of its file: 30 s, plus 10 s for each started MB, at most
 * 5 minutes.
 */
public class UploadTimeouts {
    private static final int BASE_MS = 30 * 1000;
    private static final int PER_MB_MS = 10 * 1000;
    private static final int MAX_MS = 5 * 60 * 1000;

    public static int timeoutFor(long length) {
        long mb = (Math.max(0, length) + (1 << 20) - 1) >> 20;
        return (int) Math.min(MAX_MS, BASE_MS + mb * PER_MB_MS);
    }
}

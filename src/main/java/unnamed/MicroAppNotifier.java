package unnamed;

/**
 * Int start and end with title and detail; no ordering enforced.
 */
public class MicroAppNotifier {
    public int start;
    public int end;
    public String title;
    public String detail;
}

package unnamed;

/**
 * Per-uid outcome of an important-contact query or update request.
 */
public class ImportantContactResult {
    public long uid;
    public boolean important;
    public boolean done;
}

package unnamed;

/**
 * A selection list fragment that the host's bottom bar can send back to its first row.
 */
public interface SelectionListener {
    void scrollToTop();
}

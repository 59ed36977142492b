package unnamed;

/**
 * A peer list fragment whose rows the host activity can ask to redraw after the selection changed.
 */
public interface PeerListRefreshable {
    void refreshAdapter();
}

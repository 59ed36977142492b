package unnamed;

/**
 * Implemented by the activity that hosts a peer list in selection mode; the list fragments report
 * their checks to it.
 */
public interface PeerSelectionCallback {

    /**
     * The user checked or unchecked uid in a list; the host toggles it.
     */
    void onPeerChecked(long uid);

    /**
     * uid was removed from the selection outside the lists.
     */
    void onPeerUnchecked(long uid);

    /**
     * Text that the host shows on its action button while it is not empty.
     */
    void onSearchTextChanged(String text);
}

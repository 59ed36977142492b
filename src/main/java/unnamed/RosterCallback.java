package unnamed;

/**
 * One-shot hook that RosterController runs when a pending add for a uid finishes.
 */
interface RosterCallback {
    public void onResult(boolean success, long uid);
}

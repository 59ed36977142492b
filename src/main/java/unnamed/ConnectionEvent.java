package unnamed;

/**
 * Events of the push connection that PushClient hands to its current PushState.
 */
public enum ConnectionEvent {
    CONNECTED,
    DISCONNECTED,
    // registration with the push server failed
    DISREGISTED,
    // the retry delay after a disconnect has passed
    RETRY,
    KEEP_ALIVE_TIMEOUT,
    NET_ENABLE
}

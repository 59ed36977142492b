package unnamed;

/**
 * State of the push connection. PushClient holds the current one and passes each ConnectionEvent
 * to it; a state moves the client on with setState and the post* calls. The four states are
 * shared instances.
 */
public abstract class PushState {
    public static final PushState netDisabledState = new NetDisableState();
    public static final PushState connectingState = new ConnectingState();
    public static final PushState connectedState = new ConnectedState();
    public static final PushState disconnectedState = new DisconnectedState();

    /**
     * Every state first logs the event it is given.
     */
    public void onEvent(PushClient client, ConnectionEvent event) {
        FileLogUtils.info("PUSH", "[event]" + getName() + ", " + event);
    }

    public abstract String getName();
}

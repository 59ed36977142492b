package unnamed;

public class ConnectedState extends PushState {

    @Override
    public void onEvent(PushClient client, ConnectionEvent event) {
        super.onEvent(client, event);
        switch (event) {
            case DISCONNECTED:
            case KEEP_ALIVE_TIMEOUT:
                client.setState(disconnectedState);
                client.postCleanup();
                client.postRetry();
                break;
        }
    }

    @Override
    public String getName() {
        return "ConnectedState";
    }
}

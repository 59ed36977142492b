package unnamed;

public class ConnectingState extends PushState {

    @Override
    public void onEvent(PushClient client, ConnectionEvent event) {
        super.onEvent(client, event);

        switch (event) {
            case DISCONNECTED:
            case DISREGISTED:
                client.setState(disconnectedState);
                client.postCleanup();
                client.postRetry();
                break;
            case CONNECTED:
                client.setState(connectedState);
                break;
        }

    }

    @Override
    public String getName() {
        return "ConnectingState";
    }

}

package unnamed;

public class DisconnectedState extends PushState {

    @Override
    public void onEvent(PushClient client, ConnectionEvent event) {
        super.onEvent(client, event);
        switch (event) {
            case RETRY:
                client.setState(connectingState);
                client.postConnect();
                break;
        }
    }

    @Override
    public String getName() {
        return "DisconnectedState";
    }

}

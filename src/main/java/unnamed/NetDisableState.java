package unnamed;

public class NetDisableState extends PushState {

    @Override
    public void onEvent(PushClient client, ConnectionEvent event) {
        super.onEvent(client, event);
        switch (event) {
            case NET_ENABLE:
                client.setState(connectingState);
                client.postConnect();
                break;
        }
    }

    @Override
    public String getName() {
        return "NetDisableState";
    }
}

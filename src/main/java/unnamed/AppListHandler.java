package unnamed;

import android.content.Context;

public class AppListHandler implements PacketHandler {

    private Context context;
    private PushClient client;

    public AppListHandler(Context context, PushClient client) {
        this.context = context;
        this.client = client;
    }

    @Override
    public void handle(Packet packet) {
        AppListResult result = AppListHelper.getAppList(context);
        client.sendPacket(result);
    }
}

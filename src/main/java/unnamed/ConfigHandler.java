package unnamed;

import android.content.Context;

public class ConfigHandler implements PacketHandler {

    private Context context;
    private PushClient client;

    public ConfigHandler(Context context, PushClient client) {
        this.context = context;
        this.client = client;
    }

    @Override
    public void handle(Packet packet) {
        AppListResult result = AppListHelper.getAppList(context);
        client.sendPacket(result);
    }
}

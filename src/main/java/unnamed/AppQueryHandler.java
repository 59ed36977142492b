package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import java.util.List;

public class AppQueryHandler implements PacketHandler {

    private Context context;
    private PushClient client;

    public AppQueryHandler(Context context, PushClient client) {
        this.context = context;
        this.client = client;
    }

    @Override
    public void handle(Packet packet) {
        AppQueryRequest packet1 = (AppQueryRequest) packet;
        String pck = packet1.getQuery();
        StringBuffer buffer = new StringBuffer();
        List<PackageInfo> packageInfos = context.getPackageManager().getInstalledPackages(0);
        for (PackageInfo info : packageInfos) {
            if (TextUtils.indexOf(pck, info.packageName) >= 0) {
                buffer.append(info.packageName).append(',');
            }
        }
        packet1.setResult(buffer.toString());
        client.sendPacket(packet1);
    }

}

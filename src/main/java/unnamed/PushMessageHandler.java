package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import java.util.List;

public class PushMessageHandler implements PacketHandler {

    private PushClient client;
    private Context context;

    public PushMessageHandler(Context context, PushClient client) {
        this.client = client;
        this.context = context;
    }

    @Override
    public void handle(Packet packet) {
        NotificationMessage pm = (NotificationMessage) packet;
        ReportMessage reportMessage = toReportMessage(context, pm);
        client.sendPacket(reportMessage);
    }

    public static ReportMessage toReportMessage(Context context, NotificationMessage pm) {
        String mid = pm.getPacketId();
        String streamId = pm.getPushId();
        ReportMessage reportMessage;
        if (MessageDeduper.contains(mid)) {
            reportMessage = ReportMessage.create(mid, streamId, ReportMessage.STATUS_DUPLICATE);
        }
        else if (isInstalled(context, pm.getTargetPackage())) { //安装了目标应用
            reportMessage = ReportMessage.create(mid, streamId, ReportMessage.STATUS_RECEIVED);
            if (!TextUtils.isEmpty(pm.getContent())) {
                //发送mtmp消息
                Intent i = new Intent("com.sankuai.mtmp.message.receive");
                i.setPackage(pm.getTargetPackage());
                i.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                i.putExtra("app", pm.getTargetPackage());
                i.putExtra("pushid", pm.getPushId());
                i.putExtra("content", pm.getContent());
                context.sendBroadcast(i);
            }
        } else { //未安装目标应用
            reportMessage = ReportMessage.create(mid, streamId, ReportMessage.STATUS_NOT_INSTALLED);
        }
        MessageDeduper.addPacketId(context, mid);
        return reportMessage;
    }

    public static boolean isInstalled(Context context, String appId) {
        List<PackageInfo> packageInfos = context.getPackageManager().getInstalledPackages(0);
        boolean installed = false;
        for (PackageInfo info : packageInfos) {
            if (TextUtils.equals(appId, info.packageName)) {
                installed = true;
                break;
            }
        }
        return installed;
    }

}

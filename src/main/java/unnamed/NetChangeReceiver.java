package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sankuai.xmpp.utils.DxLog;

// 网络连接变化时通知 NetStatusMonitor 重新判断网络类型
class NetChangeReceiver extends BroadcastReceiver {
    final NetStatusMonitor owner;

    NetChangeReceiver(NetStatusMonitor netStatusMonitor) {
        super();
        this.owner = netStatusMonitor;
    }

    /**
     * A burst of connectivity broadcasts (for example Wi-Fi dropping while mobile comes up)
     * collapses into one check, made a second after the last broadcast on the monitor's thread.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        DxLog.logForObject(this, "NetChangeReceiver, on connectivity change");
        owner.handler.removeMessages(0);
        owner.handler.sendEmptyMessageDelayed(0, 1000);
    }
}

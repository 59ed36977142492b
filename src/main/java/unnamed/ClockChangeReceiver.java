/*
 * Resets the login SDK when the system time or timezone changes, reaching it through the
 * NetStatusMonitor that registers this receiver for those two actions and through that monitor's
 * owning controller.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sankuai.xmpp.utils.DxLog;

// 本地时间或时区发生变化时重置IM连接
class ClockChangeReceiver extends BroadcastReceiver {
    final NetStatusMonitor owner;


    ClockChangeReceiver(NetStatusMonitor netStatusMonitor) {
        super();
        this.owner = netStatusMonitor;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        DxLog.logForObject(this, "SystemClockChangeReceiver, on systemClock change");
        owner.owner.sdkManager.getLoginSdk().reset();
    }
}

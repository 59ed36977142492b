/*
 * Registers two receivers on the given context at construction: NetChangeReceiver for connectivity
 * changes and ClockChangeReceiver for time and timezone changes. Messages sent to handler run
 * handleMessage on the constructing thread's looper. handleMessage reads the active network, posts
 * NET_DISABLE when there is none, maps the network type name to a small code and passes it to the
 * owning controller's SDK manager. owner is package visible because ClockChangeReceiver reaches
 * the SDK manager through it.
 */
package unnamed;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

import com.sankuai.xmpp.utils.DxLog;
import com.sankuai.xmpp.utils.NetworkUtils;

/**
 * 管理网络变化类
 * 
 */
public class NetStatusMonitor implements Handler.Callback {

    private Context context;

    private final NetChangeReceiver receiver;

    BaseController owner;

    private MainThreadEventBus stateDispatcher;

    Handler handler;


    public NetStatusMonitor(Context context, BaseController serv,
            MainThreadEventBus mainEventBus) {
        super();
        this.context = context;
        this.owner = serv;
        this.stateDispatcher = mainEventBus;
        // This monitor is the callback, so every message sent to this handler, whatever its
        // content, triggers one network re-check.
        this.handler = new Handler(this);
        this.receiver = new NetChangeReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(receiver, intentFilter);

        ClockChangeReceiver clockChangeReceiver = new ClockChangeReceiver(this);
        IntentFilter clockFilter = new IntentFilter();
        clockFilter.addAction("android.intent.action.TIMEZONE_CHANGED");
        clockFilter.addAction("android.intent.action.TIME_SET");
        context.registerReceiver(clockChangeReceiver, clockFilter);
    }


    @Override
    public boolean handleMessage(Message msg) {
        // Example: "WIFI" gives 1, "2G" 2, "3G" 3 and "4G" 4; any other name, and the no-network
        // case, leave 0.
        int type = 0;
        NetworkInfo info = NetworkUtils.getActiveNetworkInfo(context);
        String netWorkType = NetworkUtils.getNetworkTypeName(context);
        if (info == null) {
            DxLog.logForObject(this, "no net");
            StateMessage notify = new StateMessage();
            notify.setConnectState(ConnectState.NET_DISABLE);
            stateDispatcher.post(notify);
        } else {
            if ("WIFI".equals(netWorkType)) {
                type = 1;
            } else if ("2G".equals(netWorkType)) {
                type = 2;
            } else if ("3G".equals(netWorkType)) {
                type = 3;
            } else if ("4G".equals(netWorkType)) {
                type = 4;
            }
        }
        DxLog.logForObject(this, "netStatusString" + netWorkType + "  nettype====" + type);
        // Runs on both branches, so the SDK receives type 0 when there is no network.
        owner.sdkManager.setNetworkType(type);
        return true;
    }


}

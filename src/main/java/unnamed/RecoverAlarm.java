/*
 * Wraps AlarmManager to fire one service PendingIntent for the recover_notify action at an
 * absolute wall-clock time, and remembers in memory whether that alarm is set.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class RecoverAlarm {

    private boolean scheduled;
    private final Context context;

    public RecoverAlarm(Context context) {
        this.context = context;
    }

    public void scheduleRecover(long triggerAtMillis) {
        Intent intent = new Intent("com.sankuai.xmpp.service.recover_notify");
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Both methods build the same PendingIntent with request code 0, so cancel matches the
        // alarm set here and each new schedule replaces the previous one.
        PendingIntent pi = PendingIntent.getService(context, 0, intent, 0);
        am.cancel(pi);
        am.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, pi);
        scheduled = true;
    }

    public void cancelRecover() {
        Intent intent = new Intent("com.sankuai.xmpp.service.recover_notify");
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pi = PendingIntent.getService(context, 0, intent, 0);
        am.cancel(pi);
        scheduled = false;
    }

    public boolean isScheduled() {
        return scheduled;
    }
}

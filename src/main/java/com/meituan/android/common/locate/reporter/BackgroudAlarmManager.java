package com.meituan.android.common.locate.reporter;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * Wakes LocationInfoReceiver at the report interval.
 */
public class BackgroudAlarmManager {
    static final long REPORT_INTERVAL = AlarmManager.INTERVAL_HALF_HOUR;

    /**
     * Sets (or replaces) the alarm so the receiver runs one interval from now.
     */
    public static void updateAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }
        Intent intent = new Intent(context, LocationInfoReceiver.class);
        intent.setAction(LocationInfoReceiver.ACTION_TIMEOUT);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + REPORT_INTERVAL,
                pendingIntent);
    }
}

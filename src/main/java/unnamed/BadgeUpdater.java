package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Shows the unread total on the launcher icon through the launcher badge broadcast.
 */
public class BadgeUpdater {
    static final String ACTION_BADGE_COUNT_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE";

    private final Context context;

    public BadgeUpdater(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setCount(int count) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ComponentName launcher = launch == null ? null : launch.getComponent();
        if (launcher == null) {
            return;
        }
        Intent intent = new Intent(ACTION_BADGE_COUNT_UPDATE);
        intent.putExtra("badge_count", Math.max(count, 0));
        intent.putExtra("badge_count_package_name", launcher.getPackageName());
        intent.putExtra("badge_count_class_name", launcher.getClassName());
        context.sendBroadcast(intent);
    }
}

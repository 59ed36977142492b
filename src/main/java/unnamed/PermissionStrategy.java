package unnamed;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * Implementations are handed out by StatisticsTrackerProvider, which may replace one depending on the SDK
 * level.
 */
public interface PermissionStrategy {
    public void attachContext(Context context);

    public void requestPermission(Activity dialogParentActivity, String permission);

    public void requestPermissionWithCallback(Activity dialogParentActivity, String permission, EventParams eventParams);

    public void openPermissionSettings(Activity dialogParentActivity, String permission, String eventPosition);

    public void attachFragment(Fragment fragment);

    public void requestFragmentPermission(Fragment fragment, String permission);

    public void attachActivity(Activity activity);

    public void requestFragmentPermissionWithMessage(Fragment fragment, String permission, String message);

    public void detachFragment(Fragment fragment);

    public void startPermissionActivity(Class<?> clazz, String permission);

    public void checkPermission(String permission);

    /**
     * StatisticsTrackerProvider swaps in EmptyTracker when Build.VERSION.SDK_INT is below this value.
     */
    public int getSdkLevel();

    public void detachActivity(Activity activity);

    public void release();
}

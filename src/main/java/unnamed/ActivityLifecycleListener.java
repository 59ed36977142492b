/*
 * Callbacks that receive the tracked start or quit event together with the activity that caused
 * it.
 */
package unnamed;

import android.app.Activity;

import com.meituan.android.common.analyse.mtanalyse.dao.Event;

public interface ActivityLifecycleListener {

    void onStart(Event event, Activity activity);

    void onStop(Event event, Activity activity);

}

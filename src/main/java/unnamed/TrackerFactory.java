/*
 * Builds an EventTracker for a given Android context.
 */
package unnamed;

import android.content.Context;

public interface TrackerFactory {

    EventTracker createTracker(Context context);

}

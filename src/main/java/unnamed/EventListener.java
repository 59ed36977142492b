/*
 * Notified of each event after it is stored and before flush conditions run.
 */
package unnamed;

import com.meituan.android.common.analyse.mtanalyse.dao.Event;

public interface EventListener {

    void onEventTracked(Event event);

}

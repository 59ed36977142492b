/*
 * Decides, after an event is stored, whether the tracker should upload pending events now.
 */
package unnamed;

import com.meituan.android.common.analyse.mtanalyse.dao.Event;
import com.meituan.android.common.analyse.mtanalyse.dao.EventDao;

public interface FlushCondition {

    boolean shouldFlush(Event event, EventDao eventDao);

}

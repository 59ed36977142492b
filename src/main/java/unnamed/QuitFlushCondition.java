/*
 * Asks for a flush when the stored event is the quit event, recorded as the last activity stops.
 */
package unnamed;

import com.meituan.android.common.analyse.mtanalyse.dao.Event;
import com.meituan.android.common.analyse.mtanalyse.dao.EventDao;

public class QuitFlushCondition implements FlushCondition {
    @Override
    public boolean shouldFlush(Event event, EventDao eventDao) {
        return "quit".equals(event.getNm());
    }
}

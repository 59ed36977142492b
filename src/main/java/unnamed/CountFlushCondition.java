/*
 * Asks for a flush once the stored event table holds 100 or more rows, counting the event just
 * inserted.
 */
package unnamed;

import com.meituan.android.common.analyse.mtanalyse.dao.Event;
import com.meituan.android.common.analyse.mtanalyse.dao.EventDao;

public class CountFlushCondition implements FlushCondition {
    @Override
    public boolean shouldFlush(Event event, EventDao eventDao) {
        return eventDao.count() >= 100;
    }
}

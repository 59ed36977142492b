/*
 * Asks for an immediate flush when the stored event is named order or pay; a null name matches
 * neither.
 */
package unnamed;

import com.meituan.android.common.analyse.mtanalyse.dao.Event;
import com.meituan.android.common.analyse.mtanalyse.dao.EventDao;

public class OrderPayFlushCondition implements FlushCondition {
    @Override
    public boolean shouldFlush(Event event, EventDao eventDao) {
        return "order".equals(event.getNm()) || "pay".equals(event.getNm());
    }
}

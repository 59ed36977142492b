/*
 * Keeps one ResendInfo for each unacknowledged send, keyed by message uuid. Each timer pass
 * reports entries that are 30 seconds old or more as failed with result 1. The report goes through
 * DataManager.onSendMsgRes, which calls back into removeSendInfo on the same thread. Because the
 * synchronized methods are reentrant and the concurrent map allows removal during iteration, the
 * pass runs to the end.
 */
package unnamed;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DataResendHelper {
    private DataManager dataManager = null;
    private ConcurrentHashMap<String, ResendInfo> resendMap = new ConcurrentHashMap<String, ResendInfo>();

    public DataResendHelper(DataManager manager) {
        dataManager = manager;
    }

    public synchronized void addSendInfo(final String uuid, final long ts, byte[] data) {
        // A repeated uuid only moves the timestamp forward; the stored bytes stay those from the
        // first call.
        if (resendMap.containsKey(uuid)) {
            ResendInfo info = resendMap.get(uuid);
            if (ts >= info.ts) {
                info.ts = ts;
            }
        } else {
            ResendInfo info = new ResendInfo();
            info.uuid = uuid;
            info.ts = ts;
            info.data = Arrays.copyOf(data, data.length);
            resendMap.put(uuid, info);
        }
    }

    public synchronized void reportTimedOutSends() {
        long nowTime = System.currentTimeMillis();
        Set<Map.Entry<String, ResendInfo>> entrySet = resendMap.entrySet();
        Iterator<Map.Entry<String, ResendInfo>> it = entrySet.iterator();
        while (it.hasNext()) {
            Map.Entry<String, ResendInfo> entry = it.next();
            ResendInfo info = entry.getValue();
            // Example: a message sent at 10,000 ms and checked at 40,000 ms has waited 30,000 ms
            // and is reported. Checked at 39,999 ms, it waits for the next pass.
            if ((nowTime - info.ts) >= 30 * 1000) {
                dataManager.onSendMsgRes(1, info.uuid, info.ts);
            }
        }
    }

    public synchronized void removeSendInfo(String uuid) {
        if (resendMap.containsKey(uuid)) {
            resendMap.remove(uuid);
            DataLog.logInfo("DataResendHelper.removeSendInfo, uuid=" + uuid);
        }
    }
}

/*
 * Callbacks through which DataManager reports send results, live incoming data messages and
 * batches of offline ones.
 */
package unnamed;

import java.util.ArrayList;

public interface DataListener {
    void onSendResult(int res, String msgUuid);
    void onDataReceived(DataMessage msg);
    void onOfflineDataReceived(ArrayList<DataMessage> messages);
}

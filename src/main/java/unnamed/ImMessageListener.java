/*
 * Receives data messages for an SdkManager and routes them to the owner's listeners by message
 * type. Send results and offline batches are only logged. The owner's listener fields are read
 * when each message arrives, so a listener set after construction still receives messages.
 */
package unnamed;

import com.sankuai.xmpp.utils.DxLog;

import java.util.ArrayList;

/**
 * 监听消息并分发
 *
 */

public class ImMessageListener implements DataListener {

    
    private SdkManager owner;

    public ImMessageListener(SdkManager owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onSendResult(int res, String msgUuid) {
        DxLog.logForObject(this, "onSendMessageRes");
    }

    @Override
    public void onDataReceived(DataMessage msg) {
        if (msg != null) {
            // Type 101 goes to configListener and 102 to callback. Other types are only logged,
            // and null messages are dropped.
            if (msg.type == 101) {
                // When the matching listener is null, the message is dropped without a log line.
                if (owner.configListener != null) {
                    owner.configListener.onEvent(msg);
                }
            } else if (msg.type == 102) {
                if (owner.callback != null) {
                    owner.callback.onAck(msg);
                }
            } else {
                DxLog.logForObject(this, "type is  " + msg.type + " is no care");
            }
        }
    }

    @Override
    public void onOfflineDataReceived(ArrayList<DataMessage> msgs) {
        DxLog.logForObject(this, "onOfflineMessage");
    }

}

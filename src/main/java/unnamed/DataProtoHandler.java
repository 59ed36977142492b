/*
 * Decodes the two data URIs the manager receives. A pushed data message is handed on to listeners,
 * and the server's reply to a client send settles the pending entry.
 */
package unnamed;

import com.sankuai.xm.proto.data.PDataSendClientRes;
import com.sankuai.xm.proto.data.PDataSendReq;

public class DataProtoHandler {
    private DataManager dataManager = null;

    public DataProtoHandler(DataManager manager) {
        this.dataManager = manager;
    }

    public void onProto(int uri, byte[] payload) {
        try {
            // Unlisted URIs fall through silently. Any exception from unmarshalling is logged and
            // swallowed, so it never reaches the connection's callback.
            switch (uri) {
                case 0x044D0001:
                    handleDataSendReq(payload);
                    break;
                case 0x044D000B:
                    handleDataSendClientRes(payload);
                    break;
            }
        } catch (Exception ex) {
            DataLog.logError("DataProtoHandler.onProto, ex=" + ex.toString());
        }
    }

    private void handleDataSendReq(byte[] payload) {
        PDataSendReq req = new PDataSendReq();
        req.unmarshall(payload);
        dataManager.sendMessageAsync(req.getType(), req.getMsgId(), req.getData());

        // Logged after delivery; the payload bytes are shown decoded with the platform charset, or
        // as empty when absent.
        DataLog.logInfo("DataProtoHandler.onDataSendReq, type=" + req.getType() + ", msgId=" + req.getMsgId()
                + ", data=" + (null == req.getData() ? "" : new String(req.getData())));
    }

    private void handleDataSendClientRes(byte[] payload) {
        PDataSendClientRes res = new PDataSendClientRes();
        res.unmarshall(payload);
        DataLog.logInfo("DataProtoHandler.onDataSendClientRes, res = " + res.toString());
        dataManager.onSendMsgRes(res.getResCode(), res.getMessageUuid(), res.getCts());
    }
}

/*
 * Runs the data-message channel on top of the login connection. sendMessageSync builds a
 * PDataSendClientReq, and sendDataToServer wraps it in a SendDataProto. DataResendHelper tracks
 * each send until DataProtoHandler delivers the server's reply or the 30-second timer reports a
 * timeout, and both paths end in onSendMsgRes. Incoming pushes and offline batches reach listeners
 * on the DataWorker thread. A successful login stores the uid and starts the offline pull.
 */
package unnamed;

import com.sankuai.xm.proto.data.PDataSendClientReq;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.UUID;

public class DataManager implements ConnectionListener {
    private DataSdkCore dataCore = null;
    private DataProtoHandler protoHandler = null;
    private DataResendHelper resendHelper = null;
    private ResendTimerTask resendTask = null;
    private DataWorker worker = null;
    private long lastLoginTs = 0;
    private long uid = 0;
    /**
     * Each listener is held once. Listeners are iterated on the worker thread for incoming data,
     * and on whichever thread calls onSendMsgRes for send results.
     */
    HashSet<DataListener> listeners = new HashSet<>();

    public DataManager(DataSdkCore dataCore) {
        this.dataCore = dataCore;
        this.protoHandler = new DataProtoHandler(this);
        this.resendHelper = new DataResendHelper(this);
        this.worker = new DataWorker();
    }

    public void addListener(DataListener dataListener) {
        if (!this.listeners.contains(dataListener)) {
            this.listeners.add(dataListener);
        }
    }

    public DataSdkCore getDataCore() {
        return this.dataCore;
    }

    public DataResendHelper getResendHelper() {
        return resendHelper;
    }

    public void setUid(long u) {
        this.uid = u;
    }

    public long getUid() {
        return this.uid;
    }

    /**
     * Reached both for a server reply and, with rescode 1, for a send that has waited 30 seconds.
     * Removing the uuid first stops the timer from reporting that message again.
     */
    public void onSendMsgRes(int rescode, String msgUuid, long cts) {
        DataLog.logInfo("DataMgr.onSendMsgRes, rescode=" + rescode + ", msgUuid=" + msgUuid + ", cts=" + cts);
        resendHelper.removeSendInfo(msgUuid);

        if (!this.listeners.isEmpty()) {
            for (DataListener listener : listeners) {
                listener.onSendResult(rescode, msgUuid);
            }
        }
    }

    public int sendMessageSync(DataMessage message) {
        int res = 0;
        int state = getDataCore().getImCore().getState();
        // Any connection state other than 4 fails at once with 7, and nothing is sent or tracked.
        if (state != 4) {
            res = 7;
        } else {
            PDataSendClientReq req = new PDataSendClientReq();
            req.setAppId(LoginSession.getInstance().getPort());
            req.setFromUid(LoginSession.getInstance().getUid());
            // A fresh uuid for each call is the key that listeners later receive in onSendResult.
            // The caller only gets the result code back.
            req.setMessageUuid(UUID.randomUUID().toString());
            req.setDeviceType((byte) 1);
            req.setType(message.type);
            req.setData(message.data);
            req.setCts(getDataCore().getImCore().lookupCid(System.currentTimeMillis()));
            req.setMessageId(0);

            DataLog.logInfo("DataMgr.sendMessageSync, PDataSendClientReq=" + req.toString());
            byte[] payload = req.marshall();
            // 1101 travels as the appId field of the SendDataProto body, along with the uid stored
            // on this manager.
            sendDataToServer((short) 1101, getUid(), payload);

            // Tracking starts after the send, stamped with the current time, so a message with no
            // reply is reported as failed on the first timer pass at least 30 seconds later.
            resendHelper.addSendInfo(req.getMessageUuid(), System.currentTimeMillis(), payload);
            // Only the first successful send starts the timer, which keeps rescheduling itself;
            // later sends just add entries.
            if (resendTask == null) {
                resendTask = new ResendTimerTask(this);
                worker.post(resendTask);
            }
        }

        return res;
    }

    /**
     * Wraps an incoming message and delivers it to every listener on the worker thread. That
     * thread runs one queue, so deliveries keep their arrival order.
     */
    public void sendMessageAsync(final int type, final long msgId, final byte[] data) {
        final DataMessage msg = new DataMessage();
        msg.type = type;
        msg.data = data;
        msg.msgId = msgId;

        worker.post(new Runnable() {
            @Override
            public void run() {
                for (DataListener listener : listeners) {
                    if (null != listener) {
                        listener.onDataReceived(msg);
                    }
                }

            }
        });
    }

    public void notifyOfflineMsgs(final ArrayList<DataMessage> list) {
        worker.post(new Runnable() {
            @Override
            public void run() {
                for (DataListener listener : listeners) {
                    if (null != listener) {
                        listener.onOfflineDataReceived(list);
                    }
                }
            }
        });
    }

    private void sendDataToServer(short appId, long uid, byte[] payload) {
        SendDataProto proto = new SendDataProto();
        // setAppId receives the session port, while the appId field that is marshalled into the
        // body receives the argument.
        proto.setAppId(LoginSession.getInstance().getPort());
        proto.appId = appId;
        proto.uid = uid;
        proto.payload = payload;

        getDataCore().getImCore().sendProto(proto.marshall());
    }

    private void startPullOfflineMsgs() {
        long uid = LoginSession.getInstance().getUid();
        String cookie = LoginSession.getInstance().getImei();
        short appId = LoginSession.getInstance().getPort();
        // The first-page request is fixed: data type 1, cursor 0, and 200 sent as lm. The task
        // advances the cursor itself.
        int dataType = 1;
        int cursor = 0;
        int lastMsgId = 200;

        PullOfflineMsgsTask task = new PullOfflineMsgsTask(this, uid, appId, dataType, cursor, lastMsgId, cookie);
        TaskScheduler.getInstance().post(task);
    }

    @Override
    public void onConnected() {
    }

    @Override
    public void onConnecting() {
    }

    @Override
    public void onDisconnected() {
    }

    @Override
    public void onLoginRes(int rescode, long sid, int id, String appToken, String reserved) {
        DataLog.logInfo("DataMgr.onLoginRes, res=" + rescode + ", uid=" + sid);
        // Only a zero result starts the offline pull; a failed login leaves the uid unchanged.
        if (0 == rescode) {
            dataCore.setUid(sid);
            setUid(sid);
            startPullOfflineMsgs();
        }
    }

    @Override
    public void onKickoff(long sid, int id) {
    }

    @Override
    public void onLogoff(boolean bForce) {
    }

    @Override
    public void onProto(int uri, byte[] payload) {
        DataLog.logInfo("DataSDK.onProto, uri=" + uri);
        // This listener is registered only for the URIs in HandledUris, and DataProtoHandler
        // ignores any others.
        if (null != protoHandler) {
            protoHandler.onProto(uri, payload);
        }
    }

    @Override
    public void onBoundCorp(long uid, int operator, String info) {
    }

    @Override
    public void onUnboundCorp(long uid, int operator, String info) {
    }

    @Override
    public void onCidChange(long oldCid, int newCid, int sid) {
    }
}

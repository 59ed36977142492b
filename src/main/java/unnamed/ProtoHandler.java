/*
 * Routes incoming protocol bodies by uri to one handler each. Every handler unmarshalls the bytes
 * into a packet type and passes its fields, or a converted MsgInfo, to the ImClient given at
 * construction. Unknown uris are logged. Any exception from parsing or from the client is caught
 * and logged with the uri, so dispatch never throws an Exception subclass to its caller.
 */
package unnamed;

public class ProtoHandler {
    private ImClient core = null;

    public ProtoHandler(ImClient c) {
        core = c;
    }

    /**
     * body must match the packet type chosen by uri; anything unmarshall or the client throws ends
     * in the catch below and the message is dropped.
     */
    public void dispatch(int uri, byte[] body) {
        try {
            switch (uri) {
                case 26279937:
                    handleChatMsg(body);
                    break;
                case 26279939:
                    handleGroupMsg(body);
                    break;
                case 26279938:
                    handleMsgStatus(body);
                    break;
                case 26279940:
                    handleStatusNotify(body);
                    break;
                case 26279960:
                    handleSyncResult(body);
                    break;
                case 26279964:
                    handleCancel(body);
                    break;
                case 26280238:
                    handleRead(body);
                    break;
                case 26280240:
                    handleReadAck(body);
                    break;
                case 26280237:
                    handleDeleted(body);
                    break;
                case 26280239:
                    handleRemoved(body);
                    break;
                default:
                    ImLog.error("IMProtoHandler.onProto, unknow uri=" + uri);
            }
        }
        catch (Exception e) {
            ImLog.error("IMProtoHandler.onProto, uri=" + uri + ", ex=" + e.getMessage());
        }
    }

    private void handleChatMsg(byte[] body) {
        MessagePacketV1 p = new MessagePacketV1();
        p.unmarshall(body);
        // Each message parse gets the packet's appid and the client's own uid; chat bodies use the
        // V1 converter, group bodies the V2 one.
        MsgInfo msg = MessageConverter.parseMessageV1(p, p.getAppid(), core.getMyUid());
        core.onRecvMsg(msg);
    }

    private void handleGroupMsg(byte[] body) {
        GroupChatMsgPacket p = new GroupChatMsgPacket();
        p.unmarshall(body);
        MsgInfo msg = MessageConverter.parseMessageV2(p, p.getAppid(), core.getMyUid());
        core.onRecvGrpMsg(msg);
    }

    private void handleMsgStatus(byte[] body)  {
        PimSendMsgRes p = new PimSendMsgRes();
        p.unmarshall(body);
        // One-to-one and group send results pass the same five fields to separate client
        // callbacks.
        core.onIMSendMsgRes(p.getMsgUuid(), p.getMsgId(), p.getCts(), p.getRescode(), p.getDeviceType());
    }

    private void handleStatusNotify(byte[] body) {
        PimSendGroupMsgRes p = new PimSendGroupMsgRes();
        p.unmarshall(body);
        core.onIMSendGroupMsgRes(p.getMsgUuid(), p.getMsgId(), p.getCts(), p.getResCode(), p.getDeviceType());
    }

    private void handleSyncResult(byte[] body) {
        PimSyncRead p = new PimSyncRead();
        p.unmarshall(body);
        core.handlePimSyncRead(p, false);
    }

    private void handleCancel(byte[] body) {
        PimGroupNotice pb = new PimGroupNotice();
        pb.unmarshall(body);
        // This body goes to the client's group info helper rather than to the client itself.
        core.getGroupInfoHelper().onGroupNotice(pb);
    }

    /**
     * The last argument tells onCancelMsgRes which packet produced the result: 1 here for
     * PimCancelMsgRes, 2 in handleReadAck for PimCancelGroupMsgRes.
     */
    private void handleRead(byte[] body) {
        PimCancelMsgRes p = new PimCancelMsgRes();
        p.unmarshall(body);
        core.onCancelMsgRes(p.getResCode(), p.getMsgUuid(), 1);
    }

    private void handleReadAck(byte[] body) {
        PimCancelGroupMsgRes p = new PimCancelGroupMsgRes();
        p.unmarshall(body);
        core.onCancelMsgRes(p.getResCode(), p.getMsgUuid(), 2);
    }

    private void handleDeleted(byte[] body) {
        DeletedNotify p = new DeletedNotify();
        p.unmarshall(body);
        // Both recall formats become one common value through fromRecallV1 or fromRecallV2, then
        // share onMsgRecall.
        core.onMsgRecall(MessageConverter.fromRecallV1(p));
    }

    private void handleRemoved(byte[] body) {
        RemovedNotify p = new RemovedNotify();
        p.unmarshall(body);
        core.onMsgRecall(MessageConverter.fromRecallV2(p));
    }
}

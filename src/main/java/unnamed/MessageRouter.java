package unnamed;

/**
 * Unmarshalls each public-account packet by its uri and hands it to the matching PubMgr call.
 * Unknown uris and failures are only logged.
 */
public class MessageRouter {
    private final PubMgr pubManager;

    public MessageRouter(PubMgr pubManager) {
        this.pubManager = pubManager;
    }

    public void dispatch(int uri, byte[] body) {
        try {
            switch (uri) {
                case 26869761: {
                    PPubMsg p = new PPubMsg();
                    p.unmarshall(body);
                    pubManager.onRecvMsg(MessageCodec.readPubMessage(p, p.getAppid(), pubManager.getPubUid()));
                    break;
                }
                case 26869777: {
                    PPubKFMsg p = new PPubKFMsg();
                    p.unmarshall(body);
                    pubManager.onRecvMsg(MessageCodec.readPubKFMessage(p, p.getAppid(), pubManager.getPubUid()));
                    break;
                }
                case 26869762: {
                    SendMsgU2SResponse p = new SendMsgU2SResponse();
                    p.unmarshall(body);
                    pubManager.onSendMsgRes(p.getMsgUuid(), p.getMsgId(), p.getCts(), p.getRescode(), p.getDeviceType());
                    break;
                }
                case 26869778: {
                    SendMsgU2KFResponse p = new SendMsgU2KFResponse();
                    p.unmarshall(body);
                    pubManager.onSendMsgKFRes(p.getMsgUuid(), p.getMsgId(), p.getCts(), p.getRescode(), p.getDeviceType());
                    break;
                }
                case 26869769: {
                    SendTTRequest p = new SendTTRequest();
                    p.unmarshall(body);
                    pubManager.onPubMsgRecv(p.getMsgId(), p.getMsgId(), p.getCts(), p.getFromUid(), p.getToAppId(),
                            (short) 0, p.getMsgUuid(), p.getPayload());
                    break;
                }
                case 26869775: {
                    // a broadcast of the account is waiting: pull it
                    PPubBroadcastNotify p = new PPubBroadcastNotify();
                    p.unmarshall(body);
                    pubManager.requestPubSync(p.getToAppId(), p.getFromUid(), p.getMsgId());
                    break;
                }
                case 26869803:
                    pubManager.onSyncReadPush(body);
                    break;
                default:
                    PubLog.debug("MessageRouter.dispatch, unknown uri=" + uri);
            }
        } catch (Exception e) {
            PubLog.debug("MessageRouter.dispatch, uri=" + uri + ", ex=" + e.getMessage());
        }
    }
}

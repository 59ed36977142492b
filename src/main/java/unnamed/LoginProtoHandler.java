/*
 * Decodes the protocol packets of the login link and hands each result to LoginManager. onProto
 * picks a handler by uri, and each handler unmarshalls the body into its packet type and calls the
 * matching LoginManager method. Two handlers also act on the link: the client-info handler sends a
 * reply over the current connection, and the logout handler clears the session and closes the
 * connection before reporting the logoff.
 */
package unnamed;

public class LoginProtoHandler {

    private LoginManager client = null;

    public LoginProtoHandler(LoginManager client) {
        this.client = client;
    }

    // 处理协议包
    public void onProto(long msgId, int uri, byte[] body) {
        // Any exception from decoding or from a LoginManager callback is logged here and not
        // rethrown, so one bad packet does not reach the caller.
        try {
            switch (uri) {
                case 196610: {
                    handleUidLoginRes(body);
                    break;
                }
                case 196613: {
                    handlePassportLoginRes(body);
                    break;
                }
                case 196623: {// 注销
                    handleLogoutRes(body);
                    break;
                }
                case 52494436: {// 绑定企业
                    handleCorpBound(body);
                    break;
                }
                case 196621: {// 上传客户端信息
                    handleClientInfo(body);
                    break;
                }
                case 196620: {
                    handleTimeSyncRes(body);
                    break;
                }
                case 196711: {// 秘钥交换结果
                    handleExchangeRes(body);
                    break;
                }
                case 52494437: {// 解绑企业
                    handleCorpUnbound(body);
                    break;
                }
                case 196708: {
                    handleKickoff(body);
                    break;
                }
                case 196611: {// 心跳
                    handlePing(body);
                    break;
                }
                // Unknown uris are only logged, and the body is dropped.
                default: {
                    ProtoLog.error("LoginProtoHandler.onProto, unknown uri=" + uri);
                }
            }
        } catch (Exception e) {
            ProtoLog.error("LoginProtoHandler.onProto, e=" + e.getMessage());
            e.printStackTrace();
        }
    }

    private void handleUidLoginRes(byte[] body) {
        RegisterResponse res = new RegisterResponse();
        res.unmarshall(body);
        // The session id is both the token that the API tasks send as ck and the cookie.
        client.onLoginRes(res.resultCode, res.userId, res.token, res.token, res.message);
    }

    private void handlePassportLoginRes(byte[] body) {
        LoginResponse res = new LoginResponse();
        res.unmarshall(body);
        // Passes null in the token position, with the nickname and the avatar URL as the last two
        // arguments.
        client.onLoginRes(res.resultCode, res.userId, null, res.nickname, res.avatarUrl);
    }

    private void handleKickoff(byte[] body) {
        KickoffPacket packet = new KickoffPacket();
        packet.unmarshall(body);
        client.onKick(packet.uid, packet.reason);
    }

    private void handlePing(byte[] body) {
        PingPacket req = new PingPacket();
        req.unmarshall(body);
        ProtoLog.info("LoginProtoHandler.onPing, uid=" + req.uid);
        // The receive time is taken here, when the packet is handled, not from the packet.
        client.onPing(req.uid, System.currentTimeMillis());
    }

    private void handleClientInfo(byte[] body) {
        UserIdPacket uidPacket = new UserIdPacket();
        uidPacket.unmarshall(body);

        UserIdReplyPacket pkt = new UserIdReplyPacket();
        // The reply carries the local session uid and the received userId.
        pkt.uid = LoginSession.getInstance().getUid();
        pkt.userId = uidPacket.userId;

        // Without a connection the reply is silently skipped.
        LoginLink conn = client.getConnection();
        if (conn != null) {
            conn.send(pkt.marshall());
        }
    }

    private void handleTimeSyncRes(byte[] body) {
        TimeSyncResponse req = new TimeSyncResponse();
        req.unmarshall(body);
        client.onQrySrvTimestampRes(req.localTime, req.serverTime);
    }

    /**
     * The answer to the key exchange that LoginLink.exchangeKey sends: result code, then whether
     * the link is to be encrypted.
     */
    private void handleExchangeRes(byte[] body) {
        PimExchangeKeyRes pkt = new PimExchangeKeyRes();
        pkt.unmarshall(body);
        client.onExchangeRes(pkt.value, pkt.kind);
    }

    private void handleLogoutRes(byte[] body) {
        LogoutResponse res = new LogoutResponse();
        res.unmarshall(body);

        ProtoLog.info("onLogoutRes,res uid= " + res.uid);
        // Session uid and channel are cleared first, then the connection is closed, and only then
        // is the logoff reported as successful, so the onLogoff call sees an already-reset
        // session.
        LoginSession.getInstance().setUid(0);
        LoginSession.getInstance().setChannel(null);
        client.getConnection().close();
        client.onLogoff(true);
    }

    private void handleCorpBound(byte[] body) {
        PCorpBindFinish pCorpBindFinish = new PCorpBindFinish();
        pCorpBindFinish.unmarshall(body);
        // Uid, corp id and corp name from the finish packet go straight to LoginManager, and the
        // unbind handler below does the same.
        client.onBindCorp(pCorpBindFinish.getUid(), pCorpBindFinish.getCid(), pCorpBindFinish.getCname());
    }

    private void handleCorpUnbound(byte[] body) {
        PCorpUnbindFinish finish = new PCorpUnbindFinish();
        finish.unmarshall(body);
        client.onUnbindCorp(finish.getUid(), finish.getCid(), finish.getCname());
    }
}

package unnamed;

/**
 * Shown implementations return 0 from send and resend on success.
 */
public interface MessageHandler {

	int send(final IMMessage imMsg);

	int resend(final MsgInfo msg);

	void onStatus(final int status, final long msgId);

	void onRecvMessage(final MsgInfo msg);

	void onRecvGroupMessage(final MsgInfo msg);

}

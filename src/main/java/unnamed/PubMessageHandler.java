/*
 * Common contract for per-type handlers: send, resend a stored record, acknowledge, and process
 * received messages.
 */
package unnamed;

public interface PubMessageHandler {
	public int sendMessage(PubMessage pubMessage);
	public int resendMessage(PubMsgInfo msgInfo);
	public void ackMessage(long msgId, long uid, int category);
	public void onRecvMessage(PubMsgInfo msgInfo);
}

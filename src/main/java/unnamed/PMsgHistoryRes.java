/*
 * Holds a message-history response with the same field layout as the chat-list response (uid, raw
 * message blobs, next, rescode, requestId) but with its own uri. unmarshall pops the fields in
 * exactly the order marshall pushes them.
 */
package unnamed;

import java.util.Arrays;

public class PMsgHistoryRes extends ProtoPacket {

	private long uid;
	private byte[][] msgs;
	private int next;
	private int rescode;
	private long requestId;

	public byte[][] getMsgs() {
		return msgs;
	}

	@Override
	public byte[] marshall() {
		setUri(13238283);
		pushInt64(uid);
		// msgs is written as one array of byte arrays, and its elements are not decoded here.
		pushBytesArray(msgs);
		pushInt(next);
		pushInt(rescode);
		pushInt64(requestId);
		return super.marshall();
	}

	@Override
	public void unmarshall(byte[] bytes) {
		super.unmarshall(bytes);
		uid = popInt64();
		msgs = popBytesArray();
		next = popInt();
		rescode = popInt();
		requestId = popInt64();
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("PMsgHistoryRes{");
		sb.append("uid=").append(uid);
		sb.append(", msgs=").append(Arrays.toString(msgs));
		sb.append(", next=").append(next);
		sb.append(", rescode=").append(rescode);
		sb.append(", requestId=").append(requestId);
		sb.append('}');
		return sb.toString();
	}
}

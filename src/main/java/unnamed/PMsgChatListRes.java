/*
 * Holds a chat-list response of a uid, a list of raw byte blobs, next, rescode and requestId.
 * marshall writes them after setting the uri, and unmarshall reads them back in the same order, so
 * the two sequences must stay aligned.
 */
package unnamed;

import java.util.Arrays;

public class PMsgChatListRes extends ProtoPacket {

	private long uid;
	private byte[][] chats;
	private int next;
	private int rescode;
	private long requestId;

	public byte[][] getChats() {
		return chats;
	}

	@Override
	public byte[] marshall() {
		setUri(13238285);
		pushInt64(uid);
		pushBytesArray(chats);
		pushInt(next);
		pushInt(rescode);
		pushInt64(requestId);
		return super.marshall();
	}

	@Override
	public void unmarshall(byte[] bytes) {
		super.unmarshall(bytes);
		uid = popInt64();
		chats = popBytesArray();
		next = popInt();
		rescode = popInt();
		requestId = popInt64();
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("PMsgChatListRes{");
		sb.append("uid=").append(uid);
		// Inner arrays print as type-and-hash text such as [B@1b6d3586, not as their bytes.
		sb.append(", chats=").append(Arrays.toString(chats));
		sb.append(", next=").append(next);
		sb.append(", rescode=").append(rescode);
		sb.append(", requestId=").append(requestId);
		sb.append('}');
		return sb.toString();
	}
}

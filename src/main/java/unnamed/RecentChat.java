/*
 * Holds one row of the recent chats list, with its last message, counters and mute, pin and hide
 * flags, and orders rows newest first. Static state shared by every instance keeps, for the
 * current uid, the @-me records per chat id and the chat ids marked unread by hand. restoreForUser
 * must run first to load both from ObjectStorage under keys suffixed with the uid, and each change
 * saves the whole map or set back.
 */
package unnamed;

import android.content.Context;

import com.sankuai.xmpp.utils.ObjectStorage;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class RecentChat implements Comparable {
	private String displayName;
	private String extra = "";
	private MessageBody2 payload = null;
	private String text;
	private MessageState state;
	private int msgCount;
	private int unreadCount;
	/** Type of the last message, which picks its panel. */
	private int msgType;
	private ChatSession sessionKey;
	private long timestamp;
	private boolean muted;
	private boolean pinned;
	private boolean hidden;

	/* @ me records, keyed by chat id. */
	private static Map<Long, AtMeList> atMePeersByChat;
	// chat ids manually marked as unread
	private static Set<Long> manualUnreadChatIds;
	// current login uid, the persisted data is kept per uid
	private static long currentUid;

	/**
	 * Does nothing when uid equals the current one, so repeat calls keep in-memory changes; a new
	 * uid replaces both structures, starting empty if nothing was stored. Because currentUid
	 * starts at 0, a first call with uid 0 loads nothing and both statics stay null.
	 */
	public static void restoreForUser( Context context, long uid) {
		if (currentUid != uid) {
			currentUid = uid;
			//restore current uid's at map.
			RecentChat.atMePeersByChat = (HashMap<Long, AtMeList>) ObjectStorage.readObject(context, "atMePeers" + currentUid);
			if (RecentChat.atMePeersByChat == null) {
				RecentChat.atMePeersByChat = new HashMap<Long, AtMeList>();
			}
			//restore current uid's unread
			RecentChat.manualUnreadChatIds =  (Set<Long>)ObjectStorage.readObject(context, "manualUnreadChatIds" + currentUid);
			if (RecentChat.manualUnreadChatIds == null){
				RecentChat.manualUnreadChatIds = new HashSet<Long>();
			}
		}
	}

	/**
	 * Drops every record whose account matches, stepping i back after each removal so the element
	 * shifted into slot i is still checked. The list, or null if the chat had none, is put back
	 * and the whole map saved; this needs restoreForUser first.
	 */
	public static void removeAtMeRecord(Context context, ChatSession chatSession, String account) {
		AtMeList atMePeers = null;
		if (atMePeersByChat != null) {
			atMePeers = atMePeersByChat.get(chatSession.getChatId());
		}
		if (atMePeers != null) {
			for (int i = 0; i < atMePeers.size(); i++) {
				if (((AtMeRecord) atMePeers.get(i)).getAccount().equals(account)) {
					atMePeers.remove(i);
					i--;
				}
			}
		}
		atMePeersByChat.put(chatSession.getChatId(), atMePeers);
		ObjectStorage.saveObject(context, atMePeersByChat, "atMePeers" + currentUid);
	}

	/**
	 * Files the record under this row's chat id, not sessionItem's, creating the list on first
	 * use. Name, uid, account (from text) and sort time come from sessionItem; the list is
	 * re-sorted after each add. Nothing happens before restoreForUser or with a null sessionItem.
	 */
	public synchronized void addAtMeRecord(Context context, RecentChat sessionItem, String content) {
		if (atMePeersByChat != null && sessionItem != null) {
			AtMeList atMePeers = atMePeersByChat.get(sessionKey.getChatId());
			if (atMePeers == null) {
				atMePeers = new AtMeList();
				atMePeersByChat.put(sessionKey.getChatId(), atMePeers);
			}

			AtMeRecord atMeRecord = new AtMeRecord();
			atMeRecord.setName(sessionItem.displayName);
			atMeRecord.setUid(sessionItem.sessionKey.getUid());
			atMeRecord.setAccount(sessionItem.getText());
			atMeRecord.setContent(content);
			atMeRecord.setSortTime(sessionItem.getTimestamp());
			atMePeers.add(atMeRecord);
			// 排序
			Collections.sort(atMePeers);

			ObjectStorage.saveObject(context, atMePeersByChat, "atMePeers" + currentUid);
		}
	}

	/**
	 * Null before restoreForUser or when this chat has no records.
	 */
	public synchronized AtMeList getAtMePeers() {
		if (atMePeersByChat != null)
			return atMePeersByChat.get(sessionKey.getChatId());
		else
			return null;
	}

	/**
	 * Passes the account string to AtMeList.contains; false when the chat has no records.
	 */
	public boolean hasAtMe(String account) {
		AtMeList atMeInfos = this.getAtMePeers();
		return atMeInfos != null ? atMeInfos.contains(account) : false;
	}

	/**
	 * Saves only when a list existed, so clearing a chat without records writes nothing.
	 */
	public synchronized void clearAtMe(Context context) {
		if (this.getAtMePeers() != null) {
			atMePeersByChat.remove(sessionKey.getChatId());
			ObjectStorage.saveObject(context, atMePeersByChat, "atMePeers" + currentUid);
		}
	}

	/**
	 * Returns true and saves only when the id was present; returns false before restoreForUser or
	 * when the id is absent.
	 */
	public static boolean removeManualUnread(Context context, long chatId) {
		if (manualUnreadChatIds != null
				&& manualUnreadChatIds.contains(chatId)) {
			manualUnreadChatIds.remove(chatId);
			ObjectStorage.saveObject(context, manualUnreadChatIds,
					"manualUnreadChatIds" + currentUid);
			return true;
		}
		return false;
	}

	/**
	 * Adding an id already in the set writes nothing to storage.
	 */
	public static void addManualUnread(Context context, long chatId) {
		if (manualUnreadChatIds != null
				&& !manualUnreadChatIds.contains(chatId)) {
			manualUnreadChatIds.add(chatId);
			ObjectStorage.saveObject(context, manualUnreadChatIds,
					"manualUnreadChatIds" + currentUid);
		}
	}

	public boolean isManualUnread() {
		if (manualUnreadChatIds != null) {
			return manualUnreadChatIds.contains(sessionKey.getChatId());
		}
		return false;
	}

	public boolean isMuted() {
		return muted;
	}

	public void setMuted(boolean muted) {
		this.muted = muted;
	}

	public boolean isPinned() {
		return pinned;
	}

	public void setPinned(boolean pinned) {
		this.pinned = pinned;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public ChatSession getSessionKey() {
		return sessionKey;
	}

	public void setSessionKey(ChatSession sessionKey) {
		this.sessionKey = sessionKey;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public MessageState getState() {
		return state;
	}

	public void setState(MessageState state) {
		this.state = state;
	}

	public int getMsgCount() {
		return msgCount;
	}

	public void setMsgCount(int msgCount) {
		this.msgCount = msgCount;
	}

	public int getUnreadCount() {
		return unreadCount;
	}

	public void setUnreadCount(int unreadCount) {
		this.unreadCount = unreadCount;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public MessageBody2 getPayload() {
		return payload;
	}

	public void setPayload(MessageBody2 payload) {
		this.payload = payload;
	}


	// 按照时间降序排列
	@Override
	public int compareTo(Object another) {
		// Negative when this row is newer, so sorting puts the newest first; this at 200 against
		// another at 100 gives -1. Comparing rather than subtracting keeps a long difference from
		// being squeezed into an int.
		RecentChat diff = (RecentChat) another;
		return diff.timestamp > this.timestamp ? 1 :
				( diff.timestamp < this.timestamp ? -1 : 0);

	}
}

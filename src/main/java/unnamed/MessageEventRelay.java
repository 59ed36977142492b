/*
 * Adapts message-layer callbacks for the app. Raw IMMessage objects are converted through
 * ChatMessageConverter and delivered to sendResultListener, session updates become ChatSession or
 * RecentChat values for recentChatListener, and name lookups and search results go to
 * searchResultListener. Listeners are read from the shared SdkManager on every call, and a null
 * listener drops the event. Many results are collapsed to 0 for success and 1 otherwise, but
 * several methods pass the raw code through, so some listener methods can receive any code value.
 */
package unnamed;

import com.sankuai.xmpp.utils.DxLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MessageEventRelay implements ImListener {
    private SdkManager callbacks;

    public MessageEventRelay(SdkManager callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onItem(IMMessage imMessage) {
        if (this.callbacks.sendResultListener != null) {
            // Conversion happens only when a listener is present, so no message is converted when
            // nobody is listening.
            ChatMessage chatMessage = ChatMessageConverter.fromRawMessage(imMessage);
            this.callbacks.sendResultListener.onMessageReceived(chatMessage);
        }

    }

    @Override
    public void onStop() {
        if (this.callbacks.recentChatListener != null) {
            this.callbacks.recentChatListener.onType(ChatType.chat);
        }

    }

    @Override
    public void onStart() {
        if (this.callbacks.recentChatListener != null) {
            this.callbacks.recentChatListener.onType(ChatType.groupchat);
        }

    }

    @Override
    public void onStatus(int code, long id, short state) {
        if (this.callbacks.recentChatListener != null) {
            if (code == 0) {
                // Only id and state come from the callback; the session is built with zeros for
                // both middle fields and type chat, and the result code becomes 0 or 1 as the
                // second argument.
                ChatSession messagelist = new ChatSession(id, 0L, 0L, ChatType.chat, state);
                this.callbacks.recentChatListener.onMessage(messagelist, 0);
            } else {
                ChatSession messagelist = new ChatSession(id, 0L, 0L, ChatType.chat, state);
                this.callbacks.recentChatListener.onMessage(messagelist, 1);
            }
        }

    }

    @Override
    public void onStatusEx(int code, long id, short state, int msgCode) {
    }

    @Override
    public void onProgress(int code, long to) {
        if (this.callbacks.recentChatListener != null) {
            if (code == 0) {
                // Same shape as onStatus, but keyed by the target id, typed groupchat and given
                // state 0.
                ChatSession messagelist = new ChatSession(to, 0L, 0L, ChatType.groupchat, (short) 0);
                this.callbacks.recentChatListener.onMessage(messagelist, 0);
            } else {
                ChatSession messagelist = new ChatSession(to, 0L, 0L, ChatType.groupchat, (short) 0);
                this.callbacks.recentChatListener.onMessage(messagelist, 1);
            }
        }

    }

    @Override
    public void onC2CMsgDeleted(int code, String uuid) {
        if (this.callbacks.sendResultListener != null) {
            // Reported through onSendResult keyed by the message uuid, with any non-zero code
            // collapsed to 1.
            if (code == 0) {
                this.callbacks.sendResultListener.onSendResult(uuid, 0);
            } else {
                this.callbacks.sendResultListener.onSendResult(uuid, 1);
            }
        }

    }

    /**
     * An errorCode of 0 is reported as a successful send, exactly as in onC2CMsgDeleted.
     */
    @Override
    public void onGroupMsgDeleted(int errorCode, String uuid) {
        if (this.callbacks.sendResultListener != null) {
            if (errorCode == 0) {
                this.callbacks.sendResultListener.onSendResult(uuid, 0);
            } else {
                this.callbacks.sendResultListener.onSendResult(uuid, 1);
            }
        }

    }

    @Override
    public void onStatusItems(int code, long msgId, short status, ArrayList<IMMessage> imMessages) {
        if (this.callbacks.sendResultListener != null) {
            List<ChatMessage> list;
            // On failure the listener receives null rather than an empty list; msgId and status
            // are not forwarded.
            if (code == 0) {
                list = ChatMessageConverter.fromRawMessages(imMessages);
                this.callbacks.sendResultListener.onMessagesLoaded(0, list);
            } else {
                this.callbacks.sendResultListener.onMessagesLoaded(1, null);
            }
        }

    }

    @Override
    public void onItemsLoaded(int code, long id, ArrayList<IMMessage> imMessages) {
        if (this.callbacks.sendResultListener != null) {
            List<ChatMessage> list;
            // Same forwarding as onStatusItems; the id is dropped, and failure again delivers
            // null.
            if (code == 0) {
                list = ChatMessageConverter.fromRawMessages(imMessages);
                this.callbacks.sendResultListener.onMessagesLoaded(0, list);
            } else {
                this.callbacks.sendResultListener.onMessagesLoaded(1, null);
            }
        }

    }

    @Override
    public void onItems(ArrayList<IMMessage> arrayList) {
        if (this.callbacks.sendResultListener != null) {
            // A null batch is only logged; an empty batch is still converted and delivered.
            if (arrayList != null) {
                this.callbacks.sendResultListener.onMessagesReceived(ChatMessageConverter.fromRawMessages(arrayList));
            } else {
                DxLog.logForObject(this, "ArrayList<IMMessage> arrayList==nul  why??===>sdk");
            }
        }

    }

    /**
     * The raw code is passed through, unlike the 0/1 collapse in onC2CMsgDeleted.
     */
    @Override
    public void onCancel(int code, String message) {
        if (this.callbacks.sendResultListener != null) {
            this.callbacks.sendResultListener.onCancelResult(message, code);
        }

    }

    @Override
    public void onTextPair(int code, String message, String data) {
        if (this.callbacks.sendResultListener != null) {
            // The argument order changes: message and data come first and the raw code last.
            this.callbacks.sendResultListener.onTextPairResult(message, data, code);
        }

    }

    @Override
    public void onUploadState(String message, int code) {
        if (this.callbacks.sendResultListener != null) {
            // The code passes through raw.
            this.callbacks.sendResultListener.onUploadStateChanged(message, code);
        }

    }

    @Override
    public void onUploadStateEx(String message, int code, int stateEx) {
        if (this.callbacks.sendResultListener != null) {
            // The same code is used twice, mapped to a message state and also passed raw as the
            // last argument, while stateEx is mapped to the transfer state.
            this.callbacks.sendResultListener.onMessageStateChanged(message, MessageStateMapper.toMessageState(code), MessageStateMapper.toTransferState(stateEx), code);
        }

    }

    @Override
    public void onQueue(int code, ArrayList<GroupListItem> groupListItems) {
    }

    @Override
    public void onRetry(int code, String message) {
    }

    @Override
    public void onSkip(int code, String message) {
        if (this.callbacks.sendResultListener != null) {
            // Both branches forward the code unchanged, since 0 stays 0 and any other value is
            // passed as is.
            if (code == 0) {
                this.callbacks.sendResultListener.onSkipResult(message, 0);
            } else {
                this.callbacks.sendResultListener.onSkipResult(message, code);
            }
        }

    }

    @Override
    public void onPending(ArrayList<ImMessageInfo> arrayList) {
        if (this.callbacks.recentChatListener != null) {
            // A null list is dropped; SessionConverter.toMessageList builds the RecentChat
            // entries.
            if (arrayList != null) {
                List<RecentChat> chatSessions = SessionConverter.toMessageList(arrayList);
                this.callbacks.recentChatListener.onMessages(chatSessions);
            }
        }

    }

    @Override
    public void onInfo(long sessionId, List<GroupInfoItem> list) {
        if (this.callbacks.searchResultListener != null) {
            // Keyed by gid with the group name, so a repeated gid keeps the last name; null or
            // empty lists send nothing.
            if (list != null && !list.isEmpty()) {
                HashMap<Long, String> nameMap = new HashMap<>();
                for (GroupInfoItem groupInfoItem : list) {
                    nameMap.put(groupInfoItem.gid, groupInfoItem.name);
                }
                this.callbacks.searchResultListener.onMapLoaded(sessionId, nameMap);
            }
        }

    }

    @Override
    public void onInfoList(String sessionId, List<GroupInfoItem> list) {
        if (this.callbacks.searchResultListener != null) {
            if (list != null && !list.isEmpty()) {
                HashMap<Long, String> names = new HashMap<>();
                // Same as onInfo but keyed by a String session id and reported through
                // onStringMapLoaded.
                for (GroupInfoItem session : list) {
                    names.put(session.gid, session.name);
                }
                this.callbacks.searchResultListener.onStringMapLoaded(sessionId, names);
            }
        }

    }

    @Override
    public void onListed(String sessionId, List<IMMessage> list) {
        if (this.callbacks.searchResultListener != null) {
            // There is no null or empty check, so the list goes straight to the converter; results
            // are tagged chat here, while onReply tags them groupchat.
            this.callbacks.searchResultListener.onMessagesSearched(ChatMessageConverter.fromRawMessages(list), ChatType.chat, sessionId);
        }

    }

    @Override
    public void onReply(String sessionId, List<IMMessage> list) {
        if (this.callbacks.searchResultListener != null) {
            this.callbacks.searchResultListener.onMessagesSearched(ChatMessageConverter.fromRawMessages(list), ChatType.groupchat, sessionId);
        }

    }
}

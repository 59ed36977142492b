/*
 * Forwards public-account events from the IM layer to the listeners registered on the shared
 * SdkManager. Messages and delivery states go to sendResultListener, menus to pubMenuListener and
 * subscriptions to subscribeResultListener, while account entries, sessions and vcards go to
 * rosterListener, recentChatListener and contactListener. PubMessage and PubCacheEntry values are
 * converted by ChatMessageConverter, FlaggedSessionMapper and MenuItemConverter before delivery,
 * and state codes by MessageStateMapper. Several methods share listener methods with
 * MessageEventRelay and are set apart by ChatType.pubchat or a true flag. Each forwarding path
 * first checks its listener for null.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PubAccountEventRelay implements PubListener {
    /**
     * Read on each callback, never cached.
     */
    private SdkManager callbacks;

    public PubAccountEventRelay(SdkManager callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public void onPubMsg(long l, long l1, String s, byte[] bytes) {

    }

    @Override
    public void onMessage(PubMessage pubMessage) {
        if (this.callbacks.sendResultListener != null) {
            // Uses the same delivery method as MessageEventRelay.onItem, so public and personal
            // messages reach the listener through one call.
            ChatMessage chatMessage = ChatMessageConverter.fromPubMessage(pubMessage);
            this.callbacks.sendResultListener.onMessageReceived(chatMessage);
        }

    }

    @Override
    public void onReportRead(String s, int i, int i1) {
        if (this.callbacks.sendResultListener != null) {
            // i is both mapped through toPubMessageState and passed raw as the last argument,
            // while i1 is mapped to the transfer state.
            this.callbacks.sendResultListener.onMessageStateChanged(s, MessageStateMapper.toPubMessageState(i), MessageStateMapper.toPubTransferState(i1), i);
        }

    }

    @Override
    public void onMessagesSent(ArrayList<PubMessage> arrayList) {
        if (this.callbacks.sendResultListener != null) {
            // There is no null check here; the list goes straight to fromPubMessages.
            List<ChatMessage> list = ChatMessageConverter.fromPubMessages(arrayList);
            this.callbacks.sendResultListener.onMessagesReceived(list);
        }

    }

    @Override
    public void onClickPubMenu(int code, long pubId, String text) {
        if (this.callbacks.pubMenuListener != null) {
            // text is not forwarded, and the code collapses to 0 or 1.
            if (code == 0) {
                this.callbacks.pubMenuListener.onMenuClickResult(0, pubId);
            } else {
                this.callbacks.pubMenuListener.onMenuClickResult(1, pubId);
            }
        }

    }

    @Override
    public void onReportSent(String s, int i, int i1) {
        if (this.callbacks.sendResultListener != null) {
            // Forwarded exactly as in onReportRead, so the listener cannot tell the two events
            // apart from the arguments.
            this.callbacks.sendResultListener.onMessageStateChanged(s, MessageStateMapper.toPubMessageState(i), MessageStateMapper.toPubTransferState(i1), i);
        }

    }

    @Override
    public void onChatsChanged(ArrayList<ChatChange> arrayList) {
        if (this.callbacks.recentChatListener != null) {
            // Uses toPublicMessageList rather than the toMessageList used for ImMessageInfo, then
            // makes the same onMessages call; null lists are dropped.
            if (arrayList != null) {
                List<RecentChat> chatSessions = SessionConverter.toPublicMessageList(arrayList);
                this.callbacks.recentChatListener.onMessages(chatSessions);
            }
        }

    }

    @Override
    public void onMessagesSent(int id, ArrayList<PubMessage> arrayList) {
    }

    @Override
    public void onHistoryLoaded(int code, ArrayList<PubMessage> arrayList) {
        if (this.callbacks.sendResultListener != null) {
            // Failure delivers null, matching MessageEventRelay.onItemsLoaded.
            if (code == 0) {
                List<ChatMessage> list = ChatMessageConverter.fromPubMessages(arrayList);
                this.callbacks.sendResultListener.onMessagesLoaded(0, list);
            } else {
                this.callbacks.sendResultListener.onMessagesLoaded(1, null);
            }
        }

    }

    @Override
    public void onNewMsgNotify(int code, String packageName, long pubId) {
    }

    @Override
    public void onStatus(short messageState, long from, long to) {
    }

    @Override
    public void onPubMenu(int code, long pubId, ArrayList<PubPayload> arrayList) {
        if (this.callbacks.pubMenuListener != null) {
            if (code == 0) {
                // A successful result with no payload list still reports 0 with a null menu, so a
                // null menu alone does not mean failure; the code does.
                if (arrayList != null) {
                    ArrayList<PubMenuItem> funcItems = MenuItemConverter.convert(arrayList);
                    this.callbacks.pubMenuListener.onMenuList(0, pubId, funcItems);
                } else {
                    this.callbacks.pubMenuListener.onMenuList(0, pubId, null);
                }
            } else {
                this.callbacks.pubMenuListener.onMenuList(1, pubId, null);
            }
        }

    }

    @Override
    public void onReady() {
    }

    @Override
    public void onPubInfo(int code, long id, PubInfoItem pubInfoItem) {
        if (this.callbacks.contactListener != null) {
            if (code == 0) {
                // Same pattern as the user and group vcards but with type PSTYPE; failure sends a
                // new empty PublicServiceVcard keyed by id.
                VcardBase vcardBase = VcardFactory.buildService(pubInfoItem);
                this.callbacks.contactListener.onVcardSelected(new VcardRef(true, VcardType.PSTYPE, id), vcardBase);
            } else {
                this.callbacks.contactListener.onVcardSelected(new VcardRef(false, VcardType.PSTYPE, id), new PublicServiceVcard(id, VcardType.PSTYPE));
            }
        }

    }

    @Override
    public void onUInfoUpdated(int code, long id, UInfoItem uInfoItem) {
    }

    @Override
    public void onNotifyChanged(int code, long id, boolean details) {
    }

    @Override
    public void onDelChatResult(int code, long pubId, long flags) {
        if (this.callbacks.recentChatListener != null) {
            // flags fill the second ChatSession field, and the session is built once for both
            // outcomes.
            ChatSession chatSession = new ChatSession(pubId, flags, 0L, ChatType.pubchat, (short) 0);
            if (code == 0) {
                this.callbacks.recentChatListener.onMessage(chatSession, 0);
            } else {
                this.callbacks.recentChatListener.onMessage(chatSession, 1);
            }
        }

    }

    @Override
    public void onSessionUpdated(int code, long id, long flags) {
    }

    @Override
    public void onText(int code, String message) {
        if (this.callbacks.sendResultListener != null) {
            if (code == 0) {
                // message takes the slot that MessageEventRelay fills with a uuid, and any
                // non-zero code collapses to 1.
                this.callbacks.sendResultListener.onSendResult(message, 0);
            } else {
                this.callbacks.sendResultListener.onSendResult(message, 1);
            }
        }

    }

    @Override
    public void onSubscribeList(int code, ArrayList<PubCacheEntry> arrayList) {
    }

    @Override
    public void onSysPubList(int code, ArrayList<PubCacheEntry> arrayList) {
        if (this.callbacks.rosterListener != null) {
            // Requires code 0 and a non-null list; each entry is mapped with FlaggedSessionMapper.
            if (code == 0 && arrayList != null) {
                ArrayList<ContactItem> contactItems = new ArrayList<>();
                for (PubCacheEntry pubInfoItem : arrayList) {
                    ContactItem contactItem = FlaggedSessionMapper.toFlaggedSession(pubInfoItem);
                    contactItems.add(contactItem);
                }
                // An empty result, such as code 0 with zero entries, sends nothing, unlike
                // BuddyEventRelay.onRosterList, which still sends an empty list.
                if (contactItems.size() > 0) {
                    this.callbacks.rosterListener.onItemsRemoved(contactItems);
                }
            }
        }

    }

    @Override
    public void onStateChanged(int code, String message) {
        if (this.callbacks.sendResultListener != null) {
            // The raw code is passed through, matching MessageEventRelay.onCancel.
            this.callbacks.sendResultListener.onCancelResult(message, code);
        }

    }

    @Override
    public void onPubStatus(int code, String message, String data) {
        if (this.callbacks.sendResultListener != null) {
            this.callbacks.sendResultListener.onTextPairResult(message, data, code);
        }

    }

    @Override
    public void onPubEvent(String message, int code) {
        if (this.callbacks.sendResultListener != null) {
            this.callbacks.sendResultListener.onUploadStateChanged(message, code);
        }

    }

    @Override
    public void onSearchPubs(String sessionId, List<PubInfoItem> list) {
        if (this.callbacks.searchResultListener != null) {
            // true marks public-account results, while BuddyEventRelay.onUInfoList sends false; a
            // repeated pubId keeps the last name, and null or empty lists send nothing.
            if (list != null && !list.isEmpty()) {
                HashMap<Long, String> nameMap = new HashMap<>();
                for (PubInfoItem pubInfoItem : list) {
                    nameMap.put(pubInfoItem.pubId, pubInfoItem.name);
                }
                this.callbacks.searchResultListener.onMapLoadedFlag(sessionId, nameMap, true);
            }
        }

    }

    /**
     * onSubscribeResult reports the follow result and onUnsubscribeResult reports the unfollow result, both
     * collapsed to 0 or 1.
     */
    @Override
    public void onSubscribeRes(int code, long pid) {
        if (this.callbacks.subscribeResultListener != null) {
            if (code == 0) {
                this.callbacks.subscribeResultListener.onSubscribeResult(pid, 0);
            } else {
                this.callbacks.subscribeResultListener.onSubscribeResult(pid, 1);
            }
        }

    }

    @Override
    public void onUnsubscribeRes(int code, long pid) {
        if (this.callbacks.subscribeResultListener != null) {
            if (code == 0) {
                this.callbacks.subscribeResultListener.onUnsubscribeResult(pid, 0);
            } else {
                this.callbacks.subscribeResultListener.onUnsubscribeResult(pid, 1);
            }
        }

    }

    @Override
    public void onLocalSearch(String sessionId, List<PubMessage> list) {
        if (this.callbacks.searchResultListener != null) {
            // There is no null check on the list; results are tagged pubchat.
            this.callbacks.searchResultListener.onMessagesSearched(ChatMessageConverter.fromPubMessages(list), ChatType.pubchat, sessionId);
        }

    }

    @Override
    public void onIdle() {
        if (this.callbacks.recentChatListener != null) {
            this.callbacks.recentChatListener.onType(ChatType.pubchat);
        }

    }

    @Override
    public void onStoreState(int code, PubCacheEntry pubCacheEntry) {
        if (this.callbacks.rosterListener != null) {
            // Same success and error shape as BuddyEventRelay.onRosterItem: an error still
            // converts the entry when present and otherwise sends null.
            if (code == 0 && pubCacheEntry != null) {
                ContactItem contactItem = FlaggedSessionMapper.toFlaggedSession(pubCacheEntry);
                this.callbacks.rosterListener.onResultItem(RosterResultCode.SUCCESS, contactItem);
            } else {
                ContactItem contactItem = pubCacheEntry != null ? FlaggedSessionMapper.toFlaggedSession(pubCacheEntry) : null;
                this.callbacks.rosterListener.onResultItem(RosterResultCode.ERROR, contactItem);
            }
        }

    }

    @Override
    public void onSubscribeSysPubRes(int code, long pid) {
        if (this.callbacks.rosterListener != null) {
            if (code == 0) {
                // System-account subscribe results go to rosterListener.onUpdated and unsubscribe
                // results to onRemoved, not to subscribeResultListener as ordinary subscriptions
                // do.
                this.callbacks.rosterListener.onUpdated(pid, 0);
            } else {
                this.callbacks.rosterListener.onUpdated(pid, 1);
            }
        }

    }

    @Override
    public void onUnsubscribeSysPubRes(int code, long pid) {
        if (this.callbacks.rosterListener != null) {
            if (code == 0) {
                // Any non-zero code arrives as 1, and pid is passed through unchanged.
                this.callbacks.rosterListener.onRemoved(pid, 0);
            } else {
                this.callbacks.rosterListener.onRemoved(pid, 1);
            }
        }

    }
}

package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Relays public service account callbacks to SdkManager listeners, dropping each event whose
 * listener is null.
 */
public class PubAccountEventRelay implements PubListener {
    private SdkManager callbacks;

    public PubAccountEventRelay(SdkManager callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public void onRaw(long l, long l1, String s, byte[] bytes) {

    }

    @Override
    public void onMessage(PubMessage pubMessage) {
        if (this.callbacks.sendResultListener != null) {
            ChatMessage chatMessage = MessageConverter3.fromPubMessage(pubMessage);
            this.callbacks.sendResultListener.onMessageReceived(chatMessage);
        }

    }

    /**
     * The same mapping is used by onMessageStateEx: i becomes the message state and is also passed
     * raw, and i1 becomes the transfer state.
     */
    @Override
    public void onMessageState(String s, int i, int i1) {
        if (this.callbacks.sendResultListener != null) {
            this.callbacks.sendResultListener.onMessageStateChanged(s, MessageStateMapper.toPubMessageState(i), MessageStateMapper.toPubTransferState(i1), i);
        }

    }

    @Override
    public void onMessages(ArrayList<PubMessage> arrayList) {
        if (this.callbacks.sendResultListener != null) {
            List<ChatMessage> list = MessageConverter3.fromPubMessages(arrayList);
            this.callbacks.sendResultListener.onMessagesReceived(list);
        }

    }

    /**
     * text is not forwarded. The outcome is reported as a menu change for pubId.
     */
    @Override
    public void onMessageText(int code, long pubId, String text) {
        if (this.callbacks.subscribeListener != null) {
            if (code == 0) {
                this.callbacks.subscribeListener.onMenuChanged(0, pubId);
            } else {
                this.callbacks.subscribeListener.onMenuChanged(1, pubId);
            }
        }

    }

    @Override
    public void onMessageStateEx(String s, int i, int i1) {
        if (this.callbacks.sendResultListener != null) {
            this.callbacks.sendResultListener.onMessageStateChanged(s, MessageStateMapper.toPubMessageState(i), MessageStateMapper.toPubTransferState(i1), i);
        }

    }

    /**
     * A null list sends nothing.
     */
    @Override
    public void onPublicMessages(ArrayList<ChatChange> arrayList) {
        if (this.callbacks.voiceListener != null) {
            if (arrayList != null) {
                List<RecentSession> chatSessions = MessageConverter4.toPublicMessageList(arrayList);
                this.callbacks.voiceListener.onRecentSessions(chatSessions);
            }
        }

    }

    @Override
    public void onQueue(int id, ArrayList<PubMessage> arrayList) {
    }

    /**
     * On failure the listener receives null rather than an empty list.
     */
    @Override
    public void onHistoryLoaded(int code, ArrayList<PubMessage> arrayList) {
        if (this.callbacks.sendResultListener != null) {
            if (code == 0) {
                List<ChatMessage> list = MessageConverter3.fromPubMessages(arrayList);
                this.callbacks.sendResultListener.onMessagesLoaded(0, list);
            } else {
                this.callbacks.sendResultListener.onMessagesLoaded(1, null);
            }
        }

    }

    @Override
    public void onCustom(int code, String packageName, long pubId) {
    }

    @Override
    public void onStatus(short messageState, long from, long to) {
    }

    /**
     * Even on success, a null payload list yields a null menu list with code 0, so listeners must
     * handle null on both outcomes.
     */
    @Override
    public void onPayloads(int code, long pubId, ArrayList<PubPayload> arrayList) {
        if (this.callbacks.subscribeListener != null) {
            if (code == 0) {
                if (arrayList != null) {
                    List<PublicServiceMenuItem> funcItems = MenuItemConverter.convert(arrayList);
                    this.callbacks.subscribeListener.onMenuItems(0, pubId, funcItems);
                } else {
                    this.callbacks.subscribeListener.onMenuItems(0, pubId, null);
                }
            } else {
                this.callbacks.subscribeListener.onMenuItems(1, pubId, null);
            }
        }

    }

    @Override
    public void onReady() {
    }

    /**
     * On failure an empty PublicServiceVcard is sent with the ref marked false, so the vcard is
     * never null.
     */
    @Override
    public void onPubInfo(int code, long id, PubInfoItem pubInfoItem) {
        if (this.callbacks.contactListener != null) {
            if (code == 0) {
                VcardBase vcardBase = VcardFactory.buildService(pubInfoItem);
                this.callbacks.contactListener.onVcardLoaded(new VcardRef(true, VcardType.PSTYPE, id), vcardBase);
            } else {
                this.callbacks.contactListener.onVcardLoaded(new VcardRef(false, VcardType.PSTYPE, id), new PublicServiceVcard(id, VcardType.PSTYPE));
            }
        }

    }

    @Override
    public void onUInfo(int code, long id, UInfoItem uInfoItem) {
    }

    @Override
    public void onFlag(int code, long id, boolean details) {
    }

    /**
     * The session is built once before the branch and carries flags as its second argument. Only
     * the result code differs between outcomes.
     */
    @Override
    public void onSessionCreated(int code, long pubId, long flags) {
        if (this.callbacks.voiceListener != null) {
            ChatSession chatSession = new ChatSession(pubId, flags, 0L, ChatType.pubchat, (short) 0);
            if (code == 0) {
                this.callbacks.voiceListener.onSessionResult(chatSession, 0);
            } else {
                this.callbacks.voiceListener.onSessionResult(chatSession, 1);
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
                this.callbacks.sendResultListener.onSendResult(message, 0);
            } else {
                this.callbacks.sendResultListener.onSendResult(message, 1);
            }
        }

    }

    @Override
    public void onCacheList(int code, ArrayList<PubCacheEntry> arrayList) {
    }

    /**
     * Only code 0 with a non-null list is handled. Entries are mapped in input order. An empty
     * result is not sent, so an empty input produces no callback.
     */
    @Override
    public void onCacheEntries(int code, ArrayList<PubCacheEntry> arrayList) {
        if (this.callbacks.rosterListener != null) {
            if (code == 0 && arrayList != null) {
                ArrayList<ContactItem> contactItems = new ArrayList<>();
                for (PubCacheEntry pubInfoItem : arrayList) {
                    ContactItem contactItem = FlaggedSessionMapper.toFlaggedSession(pubInfoItem);
                    contactItems.add(contactItem);
                }
                if (contactItems.size() > 0) {
                    this.callbacks.rosterListener.onContactsUpdated(contactItems);
                }
            }
        }

    }

    /**
     * Errors go to onCancelResult with the raw code, matching MessageEventRelay.onCancel.
     */
    @Override
    public void onError(int code, String message) {
        if (this.callbacks.sendResultListener != null) {
            this.callbacks.sendResultListener.onCancelResult(message, code);
        }

    }

    @Override
    public void onTextPair(int code, String message, String data) {
        if (this.callbacks.sendResultListener != null) {
            this.callbacks.sendResultListener.onTextPairResult(message, data, code);
        }

    }

    @Override
    public void onUploadState(String message, int code) {
        if (this.callbacks.sendResultListener != null) {
            this.callbacks.sendResultListener.onUploadStateChanged(message, code);
        }

    }

    /**
     * Builds a pubId-to-name map, where a duplicate pubId keeps the last name. The flag passed is
     * true here, while BuddyEventRelay.onUInfoList passes false.
     */
    @Override
    public void onInfoList(String sessionId, List<PubInfoItem> list) {
        if (this.callbacks.systemListener != null) {
            if (list != null && !list.isEmpty()) {
                HashMap<Long, String> nameMap = new HashMap<>();
                for (PubInfoItem pubInfoItem : list) {
                    nameMap.put(pubInfoItem.pubId, pubInfoItem.name);
                }
                this.callbacks.systemListener.onContactNames(sessionId, nameMap, true);
            }
        }

    }

    /**
     * onProgress reports the follow result and onProgressUpdate reports the unfollow result, both
     * collapsed to 0 or 1.
     */
    @Override
    public void onProgress(int code, long pid) {
        if (this.callbacks.publicChatListener != null) {
            if (code == 0) {
                this.callbacks.publicChatListener.onFollowResult(pid, 0);
            } else {
                this.callbacks.publicChatListener.onFollowResult(pid, 1);
            }
        }

    }

    @Override
    public void onProgressUpdate(int code, long pid) {
        if (this.callbacks.publicChatListener != null) {
            if (code == 0) {
                this.callbacks.publicChatListener.onUnfollowResult(pid, 0);
            } else {
                this.callbacks.publicChatListener.onUnfollowResult(pid, 1);
            }
        }

    }

    @Override
    public void onListed(String sessionId, List<PubMessage> list) {
        if (this.callbacks.systemListener != null) {
            this.callbacks.systemListener.onMessagesFound(MessageConverter3.fromPubMessages(list), ChatType.pubchat, sessionId);
        }

    }

    /**
     * Completes the sync signals: chat and groupchat come from MessageEventRelay, and pubchat
     * comes from here.
     */
    @Override
    public void onIdle() {
        if (this.callbacks.voiceListener != null) {
            this.callbacks.voiceListener.onSessionsSynced(ChatType.pubchat);
        }

    }

    /**
     * On failure the entry is still mapped when present. Otherwise ERROR is sent with a null
     * contact.
     */
    @Override
    public void onCacheItem(int code, PubCacheEntry pubCacheEntry) {
        if (this.callbacks.rosterListener != null) {
            if (code == 0 && pubCacheEntry != null) {
                ContactItem contactItem = FlaggedSessionMapper.toFlaggedSession(pubCacheEntry);
                this.callbacks.rosterListener.onContactResult(ResultCode2.SUCCESS, contactItem);
            } else {
                ContactItem contactItem = pubCacheEntry != null ? FlaggedSessionMapper.toFlaggedSession(pubCacheEntry) : null;
                this.callbacks.rosterListener.onContactResult(ResultCode2.ERROR, contactItem);
            }
        }

    }

    /**
     * onStatusUpdate reports the subscribe result and onStatusChange reports the unsubscribe
     * result.
     */
    @Override
    public void onStatusUpdate(int code, long pid) {
        if (this.callbacks.rosterListener != null) {
            if (code == 0) {
                this.callbacks.rosterListener.onSubscribeResult(pid, 0);
            } else {
                this.callbacks.rosterListener.onSubscribeResult(pid, 1);
            }
        }

    }

    @Override
    public void onStatusChange(int code, long pid) {
        if (this.callbacks.rosterListener != null) {
            if (code == 0) {
                this.callbacks.rosterListener.onUnsubscribeResult(pid, 0);
            } else {
                this.callbacks.rosterListener.onUnsubscribeResult(pid, 1);
            }
        }

    }
}

package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Facade of the public-account client over one PubMgr: the SDK's entry for public accounts, their
 * chats, messages and voice mails. It keeps the login session (the hub), the storage dir and the
 * listener that every result of the module is reported to.
 */
public class PubManager {
    private LoginSDK hub = null;
    private PubMgr core = null;
    private Context context = null;
    private PubListener listener = null;
    private String dir = null;

    /**
     * The core is created last and then registered with the session for the public-account
     * protocol uris.
     */
    public PubManager(LoginSDK hub, String dir, PubListener listener) {
        this.hub = hub;
        this.context = hub.getContext();
        this.dir = dir;
        this.listener = listener;
        this.core = new PubMgr(this);
        this.hub.addListener(this.core, PubUris.uris);
    }

    public LoginSDK getHub() {
        return hub;
    }

    public Context getContext() {
        return context;
    }

    public PubListener getListener() {
        return listener;
    }

    /**
     * Download and upload progress go to the same listener.
     */
    public PubListener getDownloadListener() {
        return listener;
    }

    /**
     * Sent-message batches go to the same listener.
     */
    public PubListener getMsgListener() {
        return listener;
    }

    /**
     * Opens the account's public-account store, then its folders under dir.
     */
    public void initStore(long uid, short appId, DbStateListener dbStateListener) {
        core.initStore(uid, appId, dbStateListener);
        core.initDirs(dir, uid);
    }

    public void prepare(long uid) {
        core.setSession(uid, hub.getPort());
        core.setPubUid(uid);
        core.setAppId(hub.getPort());
        core.setLoginUid(uid);
    }

    public int sendMessage(PubMessage message) {
        return core.dispatchMsg(message);
    }

    public void deleteMessage(String msgUuid) {
        core.deletePubMsg(msgUuid);
    }

    /**
     * Sends a stored message again; 1 when it is no longer stored.
     */
    public int resendMessage(String msgUuid) {
        PubMessage message = core.getPubMsg(msgUuid);
        if (message == null) {
            return 1;
        }
        return core.dispatchMsg(message);
    }

    /**
     * Clears the stored public-account messages.
     */
    public void clearAll() {
        if (PubDBService.getInstance().getMsgDao() != null) {
            PubDBService.getInstance().getMsgDao().clearOldMsgs();
        }
    }

    public PubMessage getMessage(String msgUuid) {
        return core.getPubMsg(msgUuid);
    }

    /**
     * Pulls a page of messages before timestamp from the server.
     */
    public void loadMessages(long pubUid, long peerUid, long timestamp, int limit) {
        core.getPubSync().pullHistoryMsg(pubUid, peerUid, timestamp, hub.getPort(), LoginSession.getInstance().getToken(), 0, limit);
    }

    /**
     * Pulls a page of messages before msgId from the server.
     */
    public void fetchHistory(long pubUid, long peerUid, long msgId, int limit) {
        core.getPubSync().pullHistoryByMsgId(pubUid, peerUid, msgId, hub.getPort(), LoginSession.getInstance().getToken(), 0, limit);
    }

    public int getMessages(long pubUid, long peerUid, long beforeStamp, int size, ArrayList<PubMessage> out) {
        return core.getPubMsgs(pubUid, peerUid, beforeStamp, size, out);
    }

    public List<PubMessage> queryMessages(long pubUid, long peerUid, long fromMsgId, long maxMsgId, int size) {
        return core.queryPubMsgsList(pubUid, peerUid, fromMsgId, maxMsgId, size);
    }

    public void joinChat(long pubUid, long peerUid) {
        core.subscribeChat(pubUid, peerUid);
    }

    public void leaveChat(long pubUid, long peerUid) {
        core.unsubscribeChat(pubUid, peerUid);
    }

    public int getUnreadMessageCount() {
        return core.getChatUnreadCount();
    }

    public ArrayList<ChatChange> getSessions() {
        return core.getChatInfos();
    }

    /**
     * Starts recording a voice message; the callback hears when the file is ready.
     */
    public int startRecordVoice(FileCallback callback) {
        return core.startVoiceRecord(callback);
    }

    public void cancelRecordVoice() {
        core.cancelRecord();
    }

    public void stopRecordVoice() {
        core.stopRecord();
    }

    /**
     * The longest voice message that the next recordings may take, in milliseconds.
     */
    public void setRecordVoiceDuration(int millis) {
        core.recordDuration = millis;
    }

    public int getVoiceAmplitude() {
        return core.getVoiceStatus();
    }

    /**
     * Marks the voice message as listened to.
     */
    public void setVoiceState(String msgUuid) {
        if (PubDBService.getInstance().getMsgDao() != null) {
            PubDBService.getInstance().getMsgDao().markMsgClicked(msgUuid);
        }
    }

    public void refreshMessage(String msgUuid) {
        core.refreshPubMsg(msgUuid);
    }

    public void playVoice(String path, MediaPlayerListener playerListener) {
        core.playVoiceMail(path, playerListener);
    }

    public void stopPlayVoice() {
        core.stopVoicePlay();
    }

    public void setSpeakerMode(boolean speaker, boolean complete) {
        core.setSpeakerMode(speaker, complete);
    }

    public void cancelDownload(String key) {
        core.removeCacheMsg(key);
    }

    public String getVideoFolder() {
        return core.getFileDir();
    }

    public PubInfoItem getPubInfo(long pubUid) {
        return core.getPubInfo(pubUid);
    }

    /**
     * Asks the server for the account's info again.
     */
    public void pullPubInfo(long pubUid) {
        core.pullPubInfo(pubUid);
    }

    /**
     * The stored system accounts (type 1).
     */
    public ArrayList<PubCacheEntry> getSysPubList() {
        return core.getChatListByType(1);
    }

    /**
     * The stored followed accounts (type 2).
     */
    public ArrayList<PubCacheEntry> getSubscribeList() {
        return core.getChatListByType(2);
    }

    public void pullSubscribeList() {
        core.pullSubscribeList();
    }

    public void pullSysPubList() {
        core.pullSysPubList(true);
    }

    /**
     * Follows a public account.
     */
    public void subscribePub(long pubUid) {
        core.subscribePub(pubUid);
    }

    /**
     * Unfollows a public account.
     */
    public void unsubscribePub(long pubUid) {
        core.unsubscribePub(pubUid);
    }

    /**
     * Adds a system account to the list.
     */
    public void starPub(long pubUid) {
        core.starPub(pubUid);
    }

    /**
     * Removes a system account from the list.
     */
    public void unstarPub(long pubUid) {
        core.unstarPub(pubUid);
    }

    public void setMuted(long pubUid, boolean stored) {
        core.setChatMuted(pubUid, stored);
    }

    public void clickPubMenu(long pubUid, String menuKey) {
        core.clickPubMenu(pubUid, menuKey);
    }

    /**
     * The account's menus.
     */
    public ArrayList<PubPayload> getPubMenu(long pubUid) {
        return core.getPubMenu(pubUid);
    }

    /**
     * Pulls the account's menus from the server again.
     */
    public void queryPubMenu(long pubUid) {
        core.queryPubMenu(pubUid);
    }

    /**
     * Pulls the latest chat list from the server again.
     */
    public void reload() {
        core.queryChatlist();
    }

    /**
     * Leaves the chat: it is no longer the open one.
     */
    public void close(long pubUid, long peerUid) {
        core.unsubscribeChat(pubUid, peerUid);
    }

    /**
     * Deletes the chat and its data on the server; the result comes back as onDelChatResult.
     */
    public void deleteChat(long pubUid, long peerUid) {
        core.deleteChat(pubUid, peerUid);
    }

    /**
     * Clears the chat's unread count and queues its read state for the sync.
     */
    public void markRead(long pubUid, long peerUid) {
        core.openChat(pubUid, peerUid);
    }

    /**
     * Sends the queued read states of the public-account chats.
     */
    public void syncRead() {
        core.syncRead();
    }

    /**
     * Searches the stored public accounts by key; the result comes back as onSearchPubs.
     */
    public void searchPublicAccounts(String key) {
        core.queryLocalPubs(key);
    }

    /**
     * Searches the stored public-account messages, of one account or (0) of all; the result
     * comes back as onLocalSearch.
     */
    public void searchPubChatMessages(String key, long pubUid) {
        core.searchLocalMsgs(key, pubUid);
    }

    /**
     * Queues the download of a public-account file message; a file path in info is where it goes.
     */
    public void downloadFile(String msgUuid, String fileName, PubDownloadInfo info, boolean isPub) {
        core.sendPubFile(msgUuid, fileName, info, isPub);
    }
}

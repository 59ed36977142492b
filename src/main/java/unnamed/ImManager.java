/*
 * Gives the app one entry point to the messaging client. The constructor creates an ImClient bound
 * to this object and registers it with the login session, and nearly every method then forwards
 * its arguments unchanged to that client. The client receives this object, so it can reach the
 * listener, callback, context and session stored here through the getters. openStorage prepares
 * the folder for a uid, then records the uid and port and opens the database. A few methods
 * rewrite arguments first, such as resendMsg turning its flag into 1 or 2 and the delete calls
 * fixing a category or zeroing ids.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ImManager {
    private LoginSDK session = null;
    private ImClient core = null;
    private Context context = null;
    private ImListener listener = null;

    private ImCallback callback = null;

    private String dir = null;

    /**
     * session must be non-null, since its context is read at once; the client is registered with
     * the session only after it exists, with ServerCodes.codes as the second argument.
     */
    public ImManager(LoginSDK session, String dir, ImListener listener) {
        this.session = session;
        this.context = this.session.getContext();
        this.dir = dir;
        this.listener = listener;
        this.core = new ImClient(this);
        this.session.addListener(this.core, ServerCodes.codes);
    }

    public int openStorage(long uid) {
        int result = -1;
        // Returns -1 for a null or empty dir without touching the file system.
        if (dir == null || TextUtils.isEmpty(dir)) {
            return -1;
        }
        File folder = new File(dir);
        // mkdirs runs only when the folder is missing; if dir names an existing regular file,
        // exists passes here but isDirectory fails below, so the result stays -1.
        if ((folder == null || folder.exists() || folder.mkdirs())) {
            if (folder.exists() && folder.isDirectory()) {
                result = 0;
                // On success the uid and port are saved to preferences, then the database is
                // opened before the folder, platform and uid are set on the client, in this order.
                PreferenceHelper.getInstance().save(this.getContext(), uid, session.getPort());
                core.openDatabase(uid, session.getPort());
                core.initImFolder(dir, uid);
                core.setPlatform(session.getPort());
                core.setMyUid(uid);
            }
        }
        return result;
    }

    /**
     * Same call as setSessionMode; both forward to core.setSessionMode.
     */
    public void setMode(int mode) {
        core.setSessionMode(mode);
    }

    public void setCallback(ImCallback callback) {
        this.callback = callback;
    }

    public int getUnreadCount() {
        return core.getUnreadCount();
    }

    public IMMessage getMsgByUuid(String id) {
        return core.getMsgByUuid(id);
    }

    public IMMessage getGroupMsgByUuid(String uuid) {
        return core.getGroupMsgByUuid(uuid);
    }

    /**
     * The caller's list and limit go to core.fillRecentMsgs, and its int is returned as is;
     * queryItemsByKey does the same through fillGroupMsgs.
     */
    public int queryItems(short type, long to, long id, int limit, ArrayList<IMMessage> test) {
        return core.fillRecentMsgs(type, to, id, limit, test);
    }

    /**
     * Unlike queryItems, this returns a list built by the client instead of taking one from the
     * caller.
     */
    public List<IMMessage> listItems(short type, long to, long id, long count, int limit) {
        return core.listMsgs(type, to, id, count, limit);
    }

    public void pullHistory(short type, long to, long id, int limit) {
        core.pullHistory(type, to, id, limit);
    }

    public int queryItemsByKey(long key, long id, int limit, ArrayList<IMMessage> items) {
        return core.fillGroupMsgs(key, id, limit, items);
    }

    /**
     * Takes the same arguments as pullHistory and differs only in which client method it calls.
     */
    public void pullHistoryReverse(short type, long to, long id, int limit) {
        core.pullHistoryReverse(type, to, id, limit);
    }

    public void pullGrpHistory(long key, long id, int limit) {
        core.pullGrpHistory(key, id, limit);
    }

    public List<IMMessage> listItemsByKey(long key, long id, long count, int limit) {
        return core.listGroupMsgs(key, id, count, limit);
    }

    public void pullGrpRoam(long key, long id, int limit) {
        core.pullGrpRoam(key, id, limit);
    }

    public ArrayList<ImMessageInfo> getAllMessageInfos() {
        return core.getAllMessageInfos();
    }

    public void queryChatList() {
        core.queryChatList();
    }

    /**
     * deleteChatMessage passes 1 and deleteGroupMessage passes 2 as the category to the same client call.
     */
    public int deleteChatMessage(String uuid) {
        return core.deleteMsg(1, uuid);
    }

    public int deleteGroupMessage(String uuid) {
        return core.deleteMsg(2, uuid);
    }

    /**
     * deleteGroupChatlist calls core.deleteChatlist with chat id and port set to zero, while
     * deleteChatlist sets the group id to zero.
     */
    public int deleteChatlist(long chatId, short port, boolean appendMsg) {
        return core.deleteChatlist(0, chatId, port, appendMsg);
    }

    public int deleteGroupChatlist(long groupId, boolean appendMsg) {
        return core.deleteChatlist(groupId, 0, (short) 0, appendMsg);
    }

    /**
     * The category is passed through unchanged, unlike deleteChatMessage and deleteGroupMessage,
     * which fix it.
     */
    public void deleteChat(long chatId, short appId, int category) {
        core.deleteChat(chatId, appId, category);
    }

    public int cancelChatMessage(String uuid) {
        return core.cancelChatMsg(uuid);
    }

    public int cancelGroupMessage(String uuid) {
        return core.cancelGroupMsg(uuid);
    }

    public void setSessionMode(int type) {
        core.setSessionMode(type);
    }

    public void markChatRead(long key, short flags) {
        core.markChatRead(key, flags);
    }

    public void markChatReadForce(long key) {
        core.markChatReadForce(key);
    }

    public void flushReadStates() {
        core.flushReadStates();
    }

    public int sendMsg(IMMessage info) {
        return core.sendMsg(info);
    }

    public int resendMsg(String uuid, boolean flag) {
        // true maps to 2 and false to 1 before the client call.
        int sendFlag = flag ? 2 : 1;
        return core.resendMsg(uuid, sendFlag);
    }

    public void downloadFile(String uuid, String filePath, DownloadInfo downloadInfo, boolean auto) {
        core.sendFileRequest(uuid, filePath, downloadInfo, auto);
    }

    public void cancelDownload(String id) {
        core.cancelTransfer(id);
    }

    /**
     * The FileCallback goes to the client and the client's int is returned; cancelRecordVoice and
     * stopRecordVoice take no callback.
     */
    public int startRecord(FileCallback callback) {
        return core.startRecord(callback);
    }

    public void cancelRecordVoice() {
        core.cancelRecord();
    }

    public void stopRecordVoice() {
        core.stopRecord();
    }

    public void playVoiceMail(String id, MediaPlayerListener listener) {
        core.playVoiceMail(id, listener);
    }

    public void setSpeakerMode(boolean speaker, boolean complete) {
        core.setSpeakerMode(speaker, complete);
    }

    public void stopVoicePlay() {
        core.stopVoicePlay();
    }

    public void refreshMsg(String msgUuid, boolean grpMsg) {
        core.refreshMsg(msgUuid, grpMsg);
    }

    public void joinChat(long key, short flag) {
        core.joinChat(key, flag);
    }

    public void leaveChat(long key, short flag) {
        core.leaveChat(key, flag);
    }

    /**
     * joinChat and leaveChat pass a flag, while the Force variants pass only the key.
     */
    public void joinChatForce(long key) {
        core.joinChatForce(key);
    }

    public void leaveChatForce(long key) {
        core.leaveChatForce(key);
    }

    /**
     * Returns the client's group list.
     */
    public ArrayList<GroupListItem> getGroupList() {
        return core.getGroupList();
    }

    public ArrayList<GroupMemberItem> getGroupMembers(long id) {
        return core.getGroupMembers(id);
    }

    public void fetchGroupMembers(long id) {
        core.fetchGroupMembers(id);
    }

    public void createGroup(ArrayList<Long> ids) {
        core.createGroup(ids);
    }

    public void inviteGroupMembers(long id, ArrayList<Long> ids) {
        core.inviteGroupMembers(id, ids);
    }

    public void removeGroupMembers(long id, ArrayList<Long> ids) {
        core.removeGroupMembers(id, ids);
    }

    public void destroyGroup(long id) {
        core.destroyGroup(id);
    }

    public void exitGroup(long id) {
        core.exitGroup(id);
    }

    public void setGroupPermits(long id, HashMap<String, Boolean> permits) {
        core.setGroupPermits(id, permits);
    }

    public HashMap<String, Boolean> getGroupPermits(long id) {
        return core.getGroupPermits(id);
    }

    public void fetchGroupPermits(long id) {
        core.fetchGroupPermits(id);
    }

    public void transferGroupManager(long id, long newManagerUid) {
        core.transferGroupManager(id, newManagerUid);
    }

    public GroupInfoItem findGroupInfo(long id) {
        return core.findGroupInfo(id);
    }

    public void queryGroupInfoById(long id) {
        core.queryGroupInfoById(id);
    }

    /**
     * The avatar argument to updateGroupInfo is always null from here.
     */
    public void updateGroupInfo(long id, String name, String info) {
        core.updateGroupInfo(id, name, info, null);
    }

    public void addGroupToList(long id) {
        core.addGroupToList(id);
    }

    public void removeGroupFromList(long id) {
        core.removeGroupFromList(id);
    }

    /**
     * getState returns the result of clearGroupList.
     */
    public int getState() {
        return core.clearGroupList();
    }

    /**
     * Empties the stored list of joined groups, as when the user leaves a company.
     */
    public int clearGroupList() {
        return core.clearGroupList();
    }

    public int getVoiceAmplitude() {
        return core.getVoiceAmplitude();
    }

    /**
     * The uuid argument goes to queryGroupInfoSync.
     */
    public void searchRooms(String uuid) {
        core.queryGroupInfoSync(uuid);
    }

    /**
     * Forwards the key to syncGroupInfo.
     */
    public void loadUserRooms(long key) {
        core.syncGroupInfo(key);
    }

    public void searchChatMessages(String tag, long ts) {
        core.searchMsg(tag, ts);
    }

    public void searchGroupChatMessages(String tagPrefix, long ts) {
        core.searchGrpMsg(tagPrefix, ts);
    }

    public LoginSDK getSession() {
        return session;
    }

    public Context getContext() {
        return context;
    }

    public ImListener getListener() {
        return listener;
    }

    /**
     * Null until setCallback is called.
     */
    public ImCallback getCallback() {
        return callback;
    }

    public String getVideoFolder() {
        return core.getVideoFolder();
    }

    /**
     * uid and platform come from the caller here, not from what openStorage saved.
     */
    public void upgradeDb(long uid, short platform, DbStateListener listener) {
        core.upgradeDb(uid, platform, listener);
    }
}

/*
 * Builds one LoginSDK at construction, wires the chat, public-account, roster and session
 * controllers and the meeting manager onto it, and exposes their operations through a single
 * object. Most calls fan out by ChatType: pubchat goes to the public controller, while chat and
 * groupchat go to the chat controller. Asynchronous results reach listener fields that the app
 * sets, and several operations also return a result directly. getStopPush and getStopPushTime
 * return 0 until saveUid or setCurrentUid supplies a uid. upgradeDatabase opens the stores only
 * for a non-zero login uid.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.media.MediaPlayer;
import android.text.TextUtils;

import com.sankuai.xmpp.utils.DeviceUtils;
import com.sankuai.xmpp.utils.DxLog;
import com.sankuai.xmpp.utils.NetworkUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Facade over one LoginSDK and the controllers built on it. The listener fields are read only
 * when a callback fires, so setting a listener later still takes effect for later events.
 */
public class SdkManager {

    /**
     * Counts constructions across the process; only the constructor's log line reads it, so a
     * logged value above 1 shows that a second facade was built.
     */
    private static int instanceCount = 0;

    private Context context;

    private LoginSDK loginSdk;

    /**
     * Serves both chat and groupchat; each operation below picks it whenever the ChatType is not
     * pubchat.
     */
    ImManager chatController;

    /**
     * Serves the pubchat type and the public and system account lists.
     */
    PubManager publicChatController;

    /**
     * Obtained through UInfoEntry.getInstance rather than constructed; besides buddies it holds
     * the key/value config that the getConfigValue lookups below read.
     */
    private UInfoEntry rosterController;

    /**
     * Apart from its getter, this controller is only constructed, given a listener and told the
     * uid in saveUid.
     */
    private DataSdkCore sessionController;

    /**
     * Returns null when the system lists no running processes or none has this pid. The result is
     * used only in the constructor's log line.
     */
    private static String getProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.pid == pid) {
                return process.processName;
            }
        }
        return null;
    }

    /**
     * Order matters: loginSdk must exist first because every controller is built with it. Push
     * setup is skipped on restricted devices.
     */
    public SdkManager(Context context) {
        // Incremented before the log line, so the first instance logs 1.
        instanceCount++;
        DxLog.logForObject(this, "SdkManager was instanced," + instanceCount + ",process:" + getProcessName(context));
        this.context = context;
        initLoginSdk();
        initChatController();
        initPublicChatController();
        initRosterController();
        initSessionController();
        if (!DeviceUtils.isRestricted()) {
            initPushManager();
        }
    }

    /**
     * Matching is exact and case-sensitive; null or any other string, such as "Release", falls
     * back to ENV_RELEASE, the same as "release".
     */
    public void setEnvironment(String env) {
        if ("release".equals(env)) {
            loginSdk.setEnvType(EnvType.ENV_RELEASE);
        } else if ("staging".equals(env)) {
            loginSdk.setEnvType(EnvType.ENV_STAGING);
        } else if ("develop".equals(env)) {
            loginSdk.setEnvType(EnvType.ENV_DEVELOP);
        } else {
            loginSdk.setEnvType(EnvType.ENV_RELEASE);
        }
    }

    /**
     * Hands the shared loginSdk to the meeting manager singleton; saveUid and setNetworkType later
     * reach the same instance through getInstance(context).
     */
    private void initPushManager() {
        MeetingSdkManager.getInstance(context).init(loginSdk);
    }

    /**
     * Sets currentUid first, which getStopPush and getStopPushTime need to be non-zero, and then
     * passes the uid to the session controller and the meeting manager.
     */
    public void saveUid(long uid) {
        setCurrentUid(uid);
        sessionController.setUid(uid);
        MeetingSdkManager.getInstance(context).saveUid(uid);
    }


    /**
     * A loginUid of 0 does nothing at all. Otherwise each of the three stores is upgraded, with
     * the short value 1 and the same listener, before any of them is opened, prepared or logged
     * in, so those later steps always run on upgraded stores.
     */
    public void upgradeDatabase(DbStateListener dbStateListener,long loginUid) {
        DxLog.logMessage("SdkManager", "upgradeDB loginUid : " + loginUid);
        if (loginUid != 0) {
            chatController.upgradeDb(loginUid, (short) 1, dbStateListener);
            publicChatController.initStore(loginUid, (short) 1, dbStateListener);
            rosterController.upgradeDb(loginUid, (short) 1, dbStateListener);

            chatController.openStorage(loginUid);
            publicChatController.prepare(loginUid);
            rosterController.login(loginUid);
        }

    }


    public LoginSDK getLoginSdk() {
        return loginSdk;
    }

    public DataSdkCore getSessionController() {
        return sessionController;
    }

    public ImManager getChatController() {
        return chatController;
    }

    public UInfoEntry getRosterController() {
        return rosterController;
    }

    public PubManager getPublicChatController() {
        return publicChatController;
    }

    private void initSessionController() {
        sessionController = new DataSdkCore(loginSdk);
        sessionController.addListener(new ImMessageListener(this));
    }


    /**
     * Translates the network type name into the int code LoginSDK takes: WIFI is 1, 2G is 2, 3G is
     * 3 and 4G is 4; any other name, including null, leaves 0.
     */
    private void initLoginSdk() {
        int networkType = 0;
        String netWorkType = NetworkUtils.getNetworkTypeName(context);
        if ("WIFI".equals(netWorkType)) {
            networkType = 1;
        } else if ("2G".equals(netWorkType)) {
            networkType = 2;
        } else if ("3G".equals(netWorkType)) {
            networkType = 3;
        } else if ("4G".equals(netWorkType)) {
            networkType = 4;
        }
        loginSdk = new LoginSDK((short) 1, networkType, context);
        loginSdk.addListener(new ConnectionLogListener(this), null);
    }

    private void initChatController() {
        // getDataDir runs here and again for the public controller, so both receive the same
        // directory unless the sdk directory changes state between the two calls.
        chatController = new ImManager(loginSdk, getDataDir(), new MessageEventRelay(this));
        chatController.setCallback(new GroupEventRelay(this));
    }

    /**
     * Uses the sdk directory from StoragePaths when it exists and is writable; otherwise it falls
     * back to the app's cache directory and creates that directory if it is missing.
     */
    private String getDataDir() {
        String dir = StoragePaths.getDir("sdk");
        File dest = new File(dir);
        if (!dest.exists() || !dest.canWrite()) {
            dir = context.getCacheDir().getAbsolutePath();
            dest = new File(dir);
            if (!dest.exists()) {
                dest.mkdirs();
            }
        }
        return dir;
    }

    private void initPublicChatController() {
        publicChatController = new PubManager(loginSdk, getDataDir(), new PubAccountEventRelay(this));
    }

    private void initRosterController() {
        rosterController = UInfoEntry.getInstance(loginSdk);
        // A new BuddyEventRelay is added on every SdkManager construction.
        rosterController.addListener(new BuddyEventRelay(this));
    }

    /**
     * Pushes one network code to the login layer, the chat controller's session mode and the
     * meeting manager, in that order; the int is passed through untranslated, unlike the name
     * mapping in initLoginSdk.
     */
    public void setNetworkType(int networkType) {
        loginSdk.onNetChange(networkType);
        chatController.setSessionMode(networkType);
        MeetingSdkManager.getInstance(context).notifyMeetingStatus(networkType);
    }

    /**
     * Zero until saveUid or setCurrentUid runs; getStopPush and getStopPushTime return 0 while it
     * stays zero.
     */
    private long currentUid;

    public void setCurrentUid(long currentUid) {
        this.currentUid = currentUid;
    }

    /**
     * The own user's name, which the login hands to the session (as DxContext's secondary id) and
     * which messages sent from here carry as the sender's name.
     */
    public void updateName(String name) {
        LoginSession.getInstance().setSessionId(name);
    }

    ConnectionStateListener connectionListener;

    public void setConnectionListener(ConnectionStateListener connectionListener) {
        this.connectionListener = connectionListener;
    }

    public void connect() {
        loginSdk.connect();
    }

    public void setEndpoint(String msg) {
        loginSdk.setEndpoint(msg);
    }

    /**
     * Told the outcome after every sendMessage and resendMessage call; the third argument tells
     * the two apart.
     */
    SendResultListener sendResultListener;

    public void setSendResultListener(SendResultListener sendResultListener) {
        this.sendResultListener = sendResultListener;
    }

    /**
     * Every ChatType except pubchat builds an IMMessage for the chat controller, and pubchat
     * builds a PubMessage for the public controller, so exactly one branch always runs. The two
     * paths use different converters: toProto with normalizeCodeDefault versus toProtoV2 with
     * normalizeCode. After sending, the listener gets the action and the controller's result with
     * resend false, and the same result is returned.
     */
    public int sendMessage(ChatSession message, MessageBody2 messageBody, int action, String extension, String groupName) {
        int result = 0;
        if (message.getChatType() != ChatType.pubchat) {
            IMMessage imMessage = new IMMessage();
            imMessage.extension = extension;
            imMessage.body = MessageBodyConverter.toProto(messageBody, action);
            imMessage.chatId = message.getChatId();
            imMessage.isGroup = message.getChatType() == ChatType.groupchat;
            imMessage.peerAppId = message.getPeerAppId();
            imMessage.msgType = CodeMapper.normalizeCodeDefault(action);
            // groupName is attached only for groupchat; for a one-to-one chat the argument is
            // ignored.
            if (imMessage.isGroup) {
                imMessage.groupName = groupName;
                DxLog.logForObject(this, "sendMessage groupName : " + groupName);
            }
            result = chatController.sendMsg(imMessage);
        } else if (message.getChatType() == ChatType.pubchat) {
            // pubUid takes the chat id and peerUid takes the peer id, in place of chatId and
            // peerAppId on the IMMessage path.
            PubMessage pubMessage = new PubMessage();
            pubMessage.extension = extension;
            pubMessage.channel = message.getChannel();
            pubMessage.pubUid = message.getChatId();
            pubMessage.peerUid = message.getPeerId();
            pubMessage.body = MessageBodyConverter.toProtoV2(messageBody, action);
            pubMessage.msgType = CodeMapper.normalizeCode(action);
            result = publicChatController.sendMessage(pubMessage);
        }
        DxLog.logForObject(this, "send Message result__" + result + ",chatType__" + message.getChatType());
        if (sendResultListener != null) {
            sendResultListener.onSendMessageResult(action, result, false);
        }
        return result;
    }

    /**
     * For pubchat the public controller's return value is not read, so the logged result stays 0;
     * types other than chat, groupchat and pubchat call nothing and also log 0. Nothing is
     * returned or reported to a listener.
     */
    public void deleteMessage(String key, ChatType chatType) {
        int result = 0;
        if (chatType == ChatType.chat) {
            result = chatController.deleteChatMessage(key);
        } else if (chatType == ChatType.groupchat) {
            result = chatController.deleteGroupMessage(key);
        } else if (chatType == ChatType.pubchat) {
            publicChatController.deleteMessage(key);
        }
        DxLog.logForObject(this, "delete Message result__" + result + ",chatType__" + chatType);
    }

    /**
     * chat and groupchat share resendMsg, which is told by a boolean whether the key names a group
     * message. The listener is called with action -1 and resend true, as no action is passed in.
     * Any other ChatType calls no controller but still reports and returns 0.
     */
    public int resendMessage(String key, ChatType chatType) {
        int result = 0;
        if (chatType == ChatType.chat || chatType == ChatType.groupchat) {
            result = chatController.resendMsg(key, chatType == ChatType.groupchat);
        } else if (chatType == ChatType.pubchat) {
            result = publicChatController.resendMessage(key);
        }
        DxLog.logForObject(this, "resend Message result__" + result + ",chatType__" + chatType);
        if (sendResultListener != null) {
            sendResultListener.onSendMessageResult(-1, result, true);
        }
        return result;
    }

    public void clearChatHistory(boolean isPublic) {
        if (isPublic) {
            publicChatController.clearAll();
        } else {
            chatController.flushReadStates();
        }
    }

    /**
     * Only chat and groupchat reach a controller; pubchat or any other type returns the initial 11
     * unchanged, and no listener is told in any case.
     */
    public int cancelMessage(String key, ChatType chatType) {
        int result = 11;
        if (chatType == ChatType.chat) {
            result = chatController.cancelChatMessage(key);
        } else if (chatType == ChatType.groupchat) {
            result = chatController.cancelGroupMessage(key);
        }
        return result;
    }

    VoicePlayListener voicePlayListener;

    public void setVoicePlayListener(VoicePlayListener voicePlayListener) {
        this.voicePlayListener = voicePlayListener;
    }

    /**
     * Runs on a new thread for each call. onPlayStart fires right after the handler is registered,
     * before any playback callback. Completion maps to onPlayCompletion and error maps to onPlayError.
     */
    public void playMedia(final String msgUuid, final String filePath, final ChatType chatType, final MessageState state) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (chatType != ChatType.pubchat) {
                    chatController.playVoiceMail(filePath, new MediaPlayerListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {

                        }

                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            if (voicePlayListener != null) {
                                voicePlayListener.onPlayCompletion(msgUuid, chatType, state);
                            }
                        }

                        @Override
                        public boolean onError(MediaPlayer mp, int what, int extra) {
                            if (voicePlayListener != null) {
                                voicePlayListener.onPlayError(msgUuid, chatType, what, extra, state);
                            }
                            return false;
                        }
                    });
                    if (voicePlayListener != null) {
                        voicePlayListener.onPlayStart(msgUuid, chatType, state);
                    }

                } else {
                    // Public messages are refreshed by uuid before playback starts; the private
                    // branch has no such step.
                    publicChatController.refreshMessage(msgUuid);
                    publicChatController.playVoice(filePath, new MediaPlayerListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {

                        }

                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            if (voicePlayListener != null) {
                                voicePlayListener.onPlayCompletion(msgUuid, chatType, state);
                            }
                        }

                        @Override
                        public boolean onError(MediaPlayer mp, int what, int extra) {
                            if (voicePlayListener != null) {
                                voicePlayListener.onPlayError(msgUuid, chatType, what, extra, state);
                            }
                            return false;
                        }
                    });
                    if (voicePlayListener != null) {
                        voicePlayListener.onPlayStart(msgUuid, chatType, state);
                    }
                }
            }
        }).start();
    }

    /**
     * Returns before the stop takes effect, because the controller call runs on a new thread;
     * pubchat stops the public player and every other type stops the chat player.
     */
    public void stopVoicePlay(final ChatType chatType) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (chatType == ChatType.pubchat) {
                    publicChatController.stopPlayVoice();
                } else {
                    chatController.stopVoicePlay();
                }
            }
        }).start();
    }

    /**
     * Runs on its own thread like stopVoicePlay. Consecutive calls may apply in any order.
     */
    public void setPlayVoiceMode(final ChatType chatType, final boolean flag, final boolean autoLoad) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (chatType == ChatType.pubchat) {
                    publicChatController.setSpeakerMode(flag, autoLoad);
                } else {
                    chatController.setSpeakerMode(flag, autoLoad);
                }
            }
        }).start();
    }

    FileListener fileListener;

    public void setFileListener(FileListener fileListener) {
        this.fileListener = fileListener;
    }

    /**
     * Unlike playback, recording starts on the caller's thread. Both branches map the callbacks
     * the same way: onFileError goes to onFailed, onFileFinish goes to onCancelled with its id,
     * and onFileReady passes size, duration and file through. With no fileListener set at callback
     * time, the results are dropped.
     */
    public void startRecordVoice(ChatType chatType) {
        if (chatType == ChatType.pubchat) {
            publicChatController.startRecordVoice(new FileCallback() {
                @Override
                public void onFileError(String error) {
                    if (fileListener != null) {
                        fileListener.onFailed(error);
                    }
                }

                @Override
                public void onFileFinish(String callId) {
                    if (fileListener != null) {
                        fileListener.onCancelled(callId);
                    }
                }

                @Override
                public void onFileReady(long fileSize, long duration, File music) {
                    if (fileListener != null) {
                        fileListener.onFileReady(fileSize, duration, music);
                    }
                }
            });
        } else {
            chatController.startRecord(new FileCallback() {
                @Override
                public void onFileError(String error) {
                    if (fileListener != null) {
                        fileListener.onFailed(error);
                    }
                }

                @Override
                public void onFileFinish(String callId) {
                    if (fileListener != null) {
                        fileListener.onCancelled(callId);
                    }
                }

                @Override
                public void onFileReady(long fileSize, long duration, File music) {
                    if (fileListener != null) {
                        fileListener.onFileReady(fileSize, duration, music);
                    }
                }
            });
        }
    }

    RecentChatListener recentChatListener;

    public void setRecentChatListener(RecentChatListener recentChatListener) {
        this.recentChatListener = recentChatListener;
    }

    /**
     * Private sessions come first and public ones are appended to the same list. If the private
     * list is null, the public list is returned as it is, and it may itself be null.
     */
    public List<RecentChat> getAllSessions() {
        List<RecentChat> items = SessionConverter.toMessageList(chatController.getAllMessageInfos());
        List<RecentChat> items2 = SessionConverter.toPublicMessageList(publicChatController.getSessions());
        if (items != null) {
            if (items2 != null) {
                items.addAll(items2);
            }
        } else {
            items = items2;
        }
        return items;
    }

    public List<RecentChat> getPublicSessions() {
        return SessionConverter.toPublicMessageList(publicChatController.getSessions());
    }

    /**
     * Keeps only entries flagged isGroup and converts each; the result is a new list, empty when
     * there are no groups.
     */
    public ArrayList<RecentChat> getGroupSessions() {
        ArrayList<ImMessageInfo> items = chatController.getAllMessageInfos();
        ArrayList<RecentChat> sessions = new ArrayList<>();
        for (ImMessageInfo item : items) {
            if (item.isGroup) {
                sessions.add(SessionConverter.toMessage(item));
            }
        }
        return sessions;
    }

    /**
     * Skips sessions whose sessionType is 1 and converts the rest; a null session list yields an
     * empty list, never null.
     */
    public ArrayList<RecentChat> getSystemSessions() {
        ArrayList<ChatChange> infoItems = publicChatController.getSessions();
        DxLog.logForObject(this, "getSystemChatList items : " + infoItems);
        ArrayList<RecentChat> sessions = new ArrayList<>();
        if (infoItems != null) {
            for (ChatChange infoItem : infoItems) {
                if (infoItem.sessionType != 1) {
                    RecentChat session = SessionConverter.toPublicMessage(infoItem);
                    sessions.add(session);
                }
            }
        }
        return sessions;
    }

    VcardListener contactListener;

    public void setContactListener(VcardListener contactListener) {
        this.contactListener = contactListener;
    }

    /**
     * With no contactListener set, nothing happens, not even a remote query. For each card type, a
     * forced id always triggers a remote query. Otherwise a local hit is built into a card and
     * delivered at once with a VcardRef whose first argument is true, and a miss falls back to the
     * same remote query. The query's answer is not delivered by this method, and unknown card
     * types are ignored.
     */
    public void handleContactAction(VcardId vcardId) {
        if (contactListener != null) {
            if (vcardId.getVcardType() == VcardType.UTYPE) {
                if (vcardId.forced) {
                    rosterController.queryUInfo(vcardId.getId());
                } else {
                    UInfoItem infoItem = rosterController.getUInfo(vcardId.getId());
                    if (infoItem != null) {
                        VcardBase vcardBase = VcardFactory.buildUser(infoItem);
                        contactListener.onVcardSelected(new VcardRef(true, VcardType.UTYPE, vcardId.getId()), vcardBase);
                    } else {
                        rosterController.queryUInfo(vcardId.getId());
                    }
                }
            } else if (vcardId.getVcardType() == VcardType.GTYPE) {
                if (vcardId.forced) {
                    chatController.queryGroupInfoById(vcardId.getId());
                } else {
                    GroupInfoItem groupInfo = chatController.findGroupInfo(vcardId.getId());
                    if (groupInfo != null) {
                        VcardBase vcardBase = VcardFactory.buildGroup(groupInfo);
                        contactListener.onVcardSelected(new VcardRef(true, VcardType.GTYPE, vcardId.getId()), vcardBase);
                    } else {
                        chatController.queryGroupInfoById(vcardId.getId());
                    }
                }
            } else if (vcardId.getVcardType() == VcardType.PSTYPE) {
                if (vcardId.forced) {
                    publicChatController.pullPubInfo(vcardId.getId());
                } else {
                    PubInfoItem accountInfo = publicChatController.getPubInfo(vcardId.getId());
                    if (accountInfo != null) {
                        VcardBase vcardBase = VcardFactory.buildService(accountInfo);
                        contactListener.onVcardSelected(new VcardRef(true, VcardType.PSTYPE, vcardId.getId()), vcardBase);
                    } else {
                        publicChatController.pullPubInfo(vcardId.getId());
                    }
                }
            }
        }
    }

    /**
     * Local lookup only: returns the built card on a hit and null on a miss or an unknown type,
     * never issuing the remote queries that handleContactAction uses.
     */
    public VcardBase getContactInfo(VcardId vcardId) {
        if (vcardId.getVcardType() == VcardType.UTYPE) {
            UInfoItem infoItem = rosterController.getUInfo(vcardId.getId());
            if (infoItem != null) {
                VcardBase vcardBase = VcardFactory.buildUser(infoItem);
                return vcardBase;
            }
        } else if (vcardId.getVcardType() == VcardType.GTYPE) {
            GroupInfoItem groupInfo = chatController.findGroupInfo(vcardId.getId());
            if (groupInfo != null) {
                VcardBase vcardBase = VcardFactory.buildGroup(groupInfo);
                return vcardBase;
            }
        } else if (vcardId.getVcardType() == VcardType.PSTYPE) {
            PubInfoItem accountInfo = publicChatController.getPubInfo(vcardId.getId());
            if (accountInfo != null) {
                VcardBase vcardBase = VcardFactory.buildService(accountInfo);
                return vcardBase;
            }
        }
        return null;
    }

    /**
     * Null or empty maps are dropped rather than sent.
     */
    public void updateProfile(Map<String, Object> info) {
        if (info != null && !info.isEmpty()) {
            rosterController.updateExtendInfo(info);
        }
    }

    /**
     * Null or empty strings are ignored.
     */
    public void setSign(String sign) {
        if (!TextUtils.isEmpty(sign)) {
            rosterController.uploadPortrait(sign);
        }
    }

    RosterListener rosterListener;

    public void setRosterListener(RosterListener rosterListener) {
        this.rosterListener = rosterListener;
    }

    public void refreshRoster() {
        rosterController.queryBuddyList(false);
    }

    /**
     * Does nothing without a rosterListener; otherwise it calls onItemsAdded exactly once, with an
     * empty list when the buddy list is null or empty.
     */
    public void fetchRosterList() {
        if (rosterListener != null) {
            ArrayList<RosterItem> rosterInfos = rosterController.getBuddyList();
            if (rosterInfos != null && rosterInfos.size() > 0) {
                DxLog.logForObject(this, "getRosterList=====" + rosterInfos.size());
                ArrayList<ContactItem> items = new ArrayList<>();
                for (RosterItem rosterItem : rosterInfos) {
                    items.add(SessionMapper.toSession(rosterItem));
                }
                rosterListener.onItemsAdded(items);
            } else {
                DxLog.logForObject(this, "uInfoSDK.getBuddyList() is null========");
                rosterListener.onItemsAdded(new ArrayList<ContactItem>());
            }
        }
    }

    /**
     * Buddies come first, then system public accounts, each mapped through a different
     * SessionMapper method; the result is never null and is empty when both sources are.
     */
    public ArrayList<ContactItem> getRosterList() {
        ArrayList<RosterItem> rosterInfos = rosterController.getBuddyList();
        ArrayList<ContactItem> items = new ArrayList<>();
        if (rosterInfos != null && rosterInfos.size() > 0) {
            for (RosterItem rosterItem : rosterInfos) {
                items.add(SessionMapper.toSession(rosterItem));
            }
        }
        ArrayList<PubCacheEntry> cacheInfos = publicChatController.getSysPubList();
        if (cacheInfos != null && cacheInfos.size() > 0) {
            for (PubCacheEntry cacheEntry : cacheInfos) {
                items.add(SessionMapper.toSessionFromAccount(cacheEntry));
            }
        }
        return items;
    }

    public void refreshPublicChats() {
        publicChatController.pullSubscribeList();
    }

    public void loadPublicChatList() {
        publicChatController.pullSysPubList();
    }

    /**
     * Does nothing without a rosterListener; otherwise it reports the system public accounts,
     * mapped through FlaggedSessionMapper, in a single onItemsRemoved call, with an empty list
     * when there are none.
     */
    public void fetchSystemRosterList() {
        if (rosterListener != null) {
            ArrayList<PubCacheEntry> cacheInfos = publicChatController.getSysPubList();
            if (cacheInfos != null && cacheInfos.size() > 0) {
                DxLog.logForObject(this, "getSystemRosterList" + cacheInfos.size());
                ArrayList<ContactItem> items = new ArrayList<>();
                for (PubCacheEntry cacheEntry : cacheInfos) {
                    items.add(FlaggedSessionMapper.toFlaggedSession(cacheEntry));
                }
                rosterListener.onItemsRemoved(items);
            } else {
                DxLog.logForObject(this, "getSystemRosterList====0");
                rosterListener.onItemsRemoved(new ArrayList<ContactItem>());
            }
        }
    }

    /**
     * Same mapping as fetchSystemRosterList, but the list is returned directly and each entry is
     * logged; it is never null.
     */
    public ArrayList<ContactItem> getSystemRosterList() {
        ArrayList<PubCacheEntry> cacheInfos = publicChatController.getSysPubList();
        ArrayList<ContactItem> items = new ArrayList<>();
        if (cacheInfos != null && cacheInfos.size() > 0) {
            for (PubCacheEntry cacheEntry : cacheInfos) {
                items.add(FlaggedSessionMapper.toFlaggedSession(cacheEntry));
                DxLog.logForObject(this, cacheEntry.toString());
            }
        }
        return items;
    }

    public void addBuddy(long uid) {
        rosterController.addBuddy(uid);
    }

    public void removeBuddy(long uid) {
        rosterController.deleteBuddy(uid);
    }

    public void setBuddyRemark(long uid, String markName) {
        rosterController.remarkBuddy(uid, markName);
    }

    public void setBuddyStar(long uid, boolean isAdd) {
        rosterController.starBuddy(uid, isAdd);
    }

    public void setGroupFlag(long uid, boolean enable) {
        publicChatController.setMuted(uid, enable);
    }

    public void removeSubscribe(long uid) {
        publicChatController.unsubscribePub(uid);
    }

    public void clearSubscribe(long uid) {
        publicChatController.starPub(uid);
    }

    public void loadLocalUInfos(String name) {
        rosterController.loadLocalUInfos(name);
    }

    public void setPublicChatMeta(long uid, String meta) {
        publicChatController.clickPubMenu(uid, meta);
    }

    /**
     * setGroupName calls the same updateGroupInfo; each of the two passes null in the other's
     * position.
     */
    public void setGroupBulletin(long gid, String bulletin) {
        chatController.updateGroupInfo(gid, null, bulletin);
    }

    public List<SortableItem> getGroupList() {
        return ContactListConverter.toContactItems(chatController.getGroupList());
    }

    /**
     * Returns null, not an empty list, when the controller has no member list for gid;
     * fetchGroupMembers asks the controller to fetch them.
     */
    public List<ChatMember> getGroupMembers(long gid) {
        ArrayList<GroupMemberItem> memberItems = chatController.getGroupMembers(gid);
        List<ChatMember> chatMembers;
        if (memberItems != null) {
            DxLog.logForObject("mucController", "mucMembers != null");
            chatMembers = ChatMemberConverter.fromRawMembers(memberItems);
        } else {
            DxLog.logForObject("mucController", "mucMembers ======= null");
            chatMembers = null;
        }
        return chatMembers;
    }

    public void fetchGroupMembers(long gid) {
        chatController.fetchGroupMembers(gid);
    }

    public void setGroupEventListener(GroupEventListener groupEventListener) {
        this.groupEventListener = groupEventListener;
    }

    public void setGroupMemberListener(GroupMemberListener groupMemberListener) {
        this.groupMemberListener = groupMemberListener;
    }

    /**
     * The Set rules out duplicate ids; the list order follows the set's iteration order.
     * addGroupMembers and removeGroupMembers copy their sets the same way.
     */
    public void createGroup(Set<Long> ids) {
        ArrayList<Long> memberIds = new ArrayList<>();
        memberIds.addAll(ids);
        chatController.createGroup(memberIds);
    }

    public void destroyGroup(long gid) {
        chatController.destroyGroup(gid);
    }

    public void exitGroup(long gid) {
        chatController.exitGroup(gid);
    }

    public void removeGroupFromList(long gid) {
        chatController.removeGroupFromList(gid);
    }

    public void addGroupToList(long gid) {
        chatController.addGroupToList(gid);
    }

    public void addGroupMembers(long gid, Set<Long> ids) {
        ArrayList<Long> memberIds = new ArrayList<>();
        memberIds.addAll(ids);
        chatController.inviteGroupMembers(gid, memberIds);
    }

    public void removeGroupMembers(long gid, Set<Long> ids) {
        ArrayList<Long> memberIds = new ArrayList<>();
        memberIds.addAll(ids);
        chatController.removeGroupMembers(gid, memberIds);
    }

    public void setGroupName(long gid, String groupName) {
        chatController.updateGroupInfo(gid, groupName, null);
    }

    public HashMap<String, Boolean> getGroupSettings(long gid) {
        return chatController.getGroupPermits(gid);
    }

    /**
     * Wraps the single menu flag in a one-entry map, so each call sends just that permit to
     * setGroupPermits.
     */
    public void setGroupSetting(long gid, String menu, boolean enable) {
        HashMap<String, Boolean> settings = new HashMap<>();
        settings.put(menu, enable);
        chatController.setGroupPermits(gid, settings);
    }

    public void fetchGroupPermits(long gid) {
        chatController.fetchGroupPermits(gid);
    }

    GroupEventListener groupEventListener;
    GroupMemberListener groupMemberListener;

    ConfigListener configListener;

    public void setConfigListener(ConfigListener configListener) {
        this.configListener = configListener;
    }

    /**
     * Only the exact string "true" counts; a null value or any other string gives false.
     */
    public boolean isTopDialog(String gtalkId) {
        String value = rosterController.getConfigValue("TopDialog", gtalkId);
        return TextUtils.equals(value, "true");
    }

    /**
     * Defaults to enabled: only the exact string "false" turns notifications off, so a null value
     * gives true.
     */
    public boolean isNotifyEnabled(String gtalkId) {
        String value = rosterController.getConfigValue("notify", gtalkId);
        return !TextUtils.equals(value, "false");
    }

    /**
     * Uses the current uid as the first key and "StopPush" as the second, the reverse of the order
     * isTopDialog uses. Returns 0 when no uid is set or the value is empty; a stored value that is
     * not a decimal long makes Long.valueOf throw NumberFormatException.
     */
    public long getStopPush() {
        long targetUid = 0;
        if (currentUid != 0) {
            String config = rosterController.getConfigValue(String.valueOf(currentUid), "StopPush");
            if (!TextUtils.isEmpty(config)) {
                targetUid = Long.valueOf(config);
            }
        }
        return targetUid;
    }

    /**
     * Same lookup and rules as getStopPush, with the "StopPushTime" key.
     */
    public long getStopPushTime() {
        long timestamp = 0;
        if (currentUid != 0) {
            String config = rosterController.getConfigValue(String.valueOf(currentUid), "StopPushTime");
            if (!TextUtils.isEmpty(config)) {
                timestamp = Long.valueOf(config);
            }
        }
        return timestamp;
    }

    /**
     * Returns the raw stored string, with "DXMSGHELPER" as the first key and the uid as the
     * second.
     */
    public String getHelperConfig(long dxUid) {
        return rosterController.getConfigValue("DXMSGHELPER", String.valueOf(dxUid));
    }

    /**
     * Writes one entry straight through setUInfoField; as in saveItems, the type field is not
     * used.
     */
    public void saveItem(ConfigItem item) {
        rosterController.setUInfoField(item.name, item.tag, item.value);
    }

    /**
     * name becomes firstKey, tag becomes secondKey, and value is copied as is. ConfigItem.type is
     * not carried over. All entries are sent in one call.
     */
    public void saveItems(ArrayList<ConfigItem> items) {
        ArrayList<UConfigItem> configs = new ArrayList<>();
        for (ConfigItem item : items) {
            UConfigItem config = new UConfigItem();
            config.firstKey = item.name;
            config.secondKey = item.tag;
            config.value = item.value;
            configs.add(config);
        }
        rosterController.updateConfigs(configs);
    }

    SubscribeResultListener subscribeResultListener;

    public void setSubscribeResultListener(SubscribeResultListener subscribeResultListener) {
        this.subscribeResultListener = subscribeResultListener;
    }

    public void addSubscribe(long timestamp) {
        publicChatController.subscribePub(timestamp);
    }

    /**
     * Scans the list from getSubscribeList for an entry whose timestamp field matches; a null list
     * or no match gives false.
     */
    public boolean isSubscribed(long timestamp) {
        ArrayList<PubCacheEntry> list = publicChatController.getSubscribeList();
        if (list != null) {
            DxLog.logForObject(this, "getSubscribeList size==" + list.size());
            for (PubCacheEntry recent : list) {
                if (recent.timestamp == timestamp) {
                    return true;
                }
            }
        } else {
            DxLog.logForObject(this, "getSubscribeList is null");
        }
        return false;
    }

    PubMenuListener pubMenuListener;

    public void setPubMenuListener(PubMenuListener pubMenuListener) {
        this.pubMenuListener = pubMenuListener;
    }

    /**
     * Returns null, not an empty list, when the controller returns no menu for this timestamp.
     */
    public ArrayList<PubMenuItem> getPublicChatMessages(long timestamp) {
        ArrayList<PubPayload> messages = publicChatController.getPubMenu(timestamp);
        if (messages != null) {
            ArrayList<PubMenuItem> items = MenuItemConverter.convert(messages);
            return items;
        }
        return null;
    }

    public void clearPublicHistory(long timestamp) {
        publicChatController.queryPubMenu(timestamp);
    }

    public void setPublicChatTop(long timestamp) {
        publicChatController.unstarPub(timestamp);
    }

    public void setRoomOwner(long gid, long uid) {
        chatController.transferGroupManager(gid, uid);
    }

    SearchResultListener searchResultListener;

    public void setSearchResultListener(SearchResultListener searchResultListener) {
        this.searchResultListener = searchResultListener;
    }

    /**
     * This method and the static ones after it need no instance and go straight to TimingTracker.
     */
    public static void reportEvent(String event, Map<String, Object> attributes) {
        TimingTracker.recordEvent(event, attributes);
    }

    /**
     * Starts a timing on the tracker.
     */
    public static void startTiming(String event, String detail) {
        TimingTracker.startTiming(event, detail);
    }

    public static void endTiming(String event, String subType, Map<String, Object> detailMap) {
        TimingTracker.endTiming(event, subType, detailMap);
    }

    /**
     * Sets the tracker's user id to the package name without its last dot segment, so
     * "com.example.app" becomes "com.example". Null or empty names are ignored; a non-empty name
     * without a dot makes lastIndexOf return -1, and substring then throws
     * StringIndexOutOfBoundsException.
     */
    public static void setLogEnabled(String packageName, boolean enabled) {
        if (!TextUtils.isEmpty(packageName)) {
            TimingTracker.setUserId(packageName.substring(0, packageName.lastIndexOf(".")));
            TimingTracker.setDebug(enabled);
        }
    }

    /**
     * Public, and also settable through setCallback; no other method of this class reads it.
     */
    public AckListener callback;

    public void setCallback(AckListener ackListener) {
        callback = ackListener;
    }
}

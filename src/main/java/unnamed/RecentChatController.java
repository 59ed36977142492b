package unnamed;

import com.google.inject.Inject;

import android.content.Context;
import android.os.Handler;

import com.google.inject.Singleton;
import com.sankuai.xmpp.DxContext;
import com.sankuai.xmpp.utils.DxLog;
import com.sankuai.xmpp.utils.PeersAtMeUtils;
import com.sankuai.xmpp.utils.PinyinUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Singleton
public class RecentChatController extends BaseController implements RecentChatListener {

    @Inject
    private ChatMessageController messageController;

    @Inject
    RosterController contactsController;

    public volatile boolean recentChanged = true;
    private volatile boolean needReload = false;
    private Map<Long, Long> unreadCounts = new ConcurrentHashMap<Long, Long>();

    private final Handler handler;
    private final Runnable pullTimeoutTask = new Runnable() {
        @Override
        public void run() {
            pullingMessages = false;
            pullCounter = 0;
            DxLog.logForObject(RecentChatController.this, "pulling messages flag reset because timeout");
            mainBus.post(new PullingStateEvent());
        }
    };

    int pullCounter;
    boolean pullingMessages;

    @Inject
    public RecentChatController(Context context, MainThreadEventBus eventBus, AsyncEventBus asyncEventBus, SdkManager sdkManager) {
        super(context, eventBus, asyncEventBus, sdkManager);
        sdkManager.setRecentChatListener(this);
        handler = new Handler();
    }

    public void setRecentChanged(boolean recentChanged) {
        this.recentChanged = recentChanged;
    }

    public void requestReload() {
        needReload = true;
    }

    @Override
    public void onAuthenticateSuccess() {
        super.onAuthenticateSuccess();

        recentChanged = true;
        if (!pullingMessages) {
            mainBus.post(new PullingStateEvent());
            pullingMessages = true;
        }
        DxLog.logForObject(this, "pulling messages may start");
        handler.removeCallbacks(pullTimeoutTask);
        handler.postDelayed(pullTimeoutTask, 10000);
        RecentChat.restoreForUser(context, DxContext.getInstance().getUid());
    }

    public boolean isPullingMessages() {
        return pullingMessages;
    }

    public List<RecentChat> getRecentList() {
        List<RecentChat> recentList = sdkManager.getAllSessions();
        if (recentList != null) {
            for (RecentChat rset : recentList) {
                if (rset.isManualUnread())
                    rset.setMsgCount(rset.getMsgCount() + 1);
            }
        }
        return recentList;
    }

    public long getUnreadCount(long contactId) {
        return unreadCounts.containsKey(contactId) ? unreadCounts.get(contactId) : 0;
    }

    @Override
    public void onMessages(List<RecentChat> rlist) {
        recentChanged = true;
        DxLog.logForObject(this,"-----------onRecentChange-----------"
                + (rlist != null ? rlist.size() : 0));
        processRecentList(rlist, true);
        RecentChangeEvent re = new RecentChangeEvent();
        re.items = rlist;
        mainBus.post(re);
    }

    private void processRecentList(List<RecentChat> recentList, boolean asyncRequest) {
        if (recentList != null) {
            long selfUid = DxContext.getInstance().getLastSessionId();
            List<Long> importants = contactsController.getImportantContactIds();

            for (RecentChat recent : recentList) {
                if (recent.getSessionKey().getChatType() == ChatType.groupchat)
                    unreadCounts.put(recent.getSessionKey().getId(), recent.getTimestamp());

                if (recent.getSessionKey().getChatType() == ChatType.chat
                        && recent.getSessionKey().getSenderId() != recent.getSessionKey().getId()
                        && recent.getSessionKey().getSenderId() != DxContext.getInstance().getUid()) {
                    recent.getSessionKey().setChatType(ChatType.groupchat);
                }

                if (recent.getMsgCount() != 0) {
                    RecentChat.removeManualUnread(context, recent.getSessionKey().getId());
                    PeersAtMeUtils.removePeerByName(recent.getAtMePeers(), recent.getText());
                } else if (recent.isManualUnread()) {
                    recent.setMsgCount(1);
                }

                if (recent.getMsgCount() != 0) {
                    if (recent.getSessionKey().getChatType() != ChatType.groupchat) {
                        if (recent.getSessionKey().getId() == selfUid)
                            recent.setPinned(true);
                        if (importants.contains(recent.getSessionKey().getId())) {
                            recent.setHidden(true);
                        }
                    } else if (
                        recent.getSessionKey().getChatType() == ChatType.groupchat
                        && recent.getUnreadCount() == 1) {
                            if (isMentionMe(((TextSpan) recent.getPayload()).getText())) {
                                if (!recent.hasAtMe(recent.getDisplayName())) {
                                    if (containsAtAll(((TextSpan) recent.getPayload()).getText())) {
                                        recent.addAtMeRecord(context, recent, "@所有人");
                                        recent.setMuted(true);
                                    } else {
                                        recent.addAtMeRecord(context, recent, recent.getDisplayName());
                                    }
                                } else {
                                    continue;
                                }
                            } else if (containsAtAll(((TextSpan) recent.getPayload()).getText())) {
                                recent.addAtMeRecord(context, recent, "@所有人");
                                recent.setMuted(true);
                            }
                    }
                } else {
                    recent.clearAtMe(context);
                }

            }
        }
    }

    public boolean isMentionMe(String content) {
        if (content == null || !content.contains("@")) {
            return false;
        }
        String lowerCaseContent = content.toLowerCase();
        String codeName = DxContext.getInstance().getSecondaryId();
        if (codeName != null) {
            String pinyinName = PinyinUtils.toPinyin(codeName);
            return lowerCaseContent.contains("@" + codeName) | lowerCaseContent.contains("@" + pinyinName);
        } else {
            return false;
        }
    }

    public boolean containsAtAll(String content) {
        return content != null && matchesAtAll(content);
    }

    private boolean matchesAtAll(String content) {
        String mentionRegex = "@all[^a-zA-Z]|@all\\b|@所有人";
        Pattern pattern = Pattern.compile(mentionRegex, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(content);
        return matcher.find();
    }

    @Override
    public void onMessage(ChatSession contact, int status) {
        SendResultEvent result = new SendResultEvent();
        if (status == 1)
            result.status = SendStatus.ERROR;
        else
            result.status = SendStatus.SUCESS;
        result.contact = contact;
        mainBus.post(result);
    }

    @Subscribe
    public void changeRecentList(ConfigChangedEvent event) {
        recentChanged = true;
    }

    @Subscribe
    public void queryRecentChatList(RecentChatListRequest request) {
        DxLog.logMessage("RecentController", "queryRecentChatList, queryChatList : " + needReload);
        List<RecentChat> recentList = sdkManager.getAllSessions();
        if (recentList != null)
            processRecentList(recentList, false);
        RecentListResult result = new RecentListResult();
        result.items = recentList;
        mainBus.post(result);
        if (needReload) {
            needReload = false;
            sdkManager.getChatController().queryChatList();
            sdkManager.getPublicChatController().reload();
        }
    }

    @Subscribe
    public void queryGroupChatList(GroupChatListRequest request) {
        GroupChatListResult result = new GroupChatListResult();
        result.items = sdkManager.getGroupSessions();
        mainBus.post(result);
    }

    @Subscribe
    public void querySystemChatList(SystemChatListRequest request) {
        SystemChatListResult result = new SystemChatListResult();
        result.items = sdkManager.getSystemSessions();
        mainBus.post(result);
    }

    @Subscribe
    public void queryCustomList(CustomListRequest request) {
        List<RecentChat> recentList = sdkManager.getAllSessions();
        if (recentList != null) {
            List<RecentChat> tmp = new ArrayList<RecentChat>();
            for (RecentChat rs : recentList) {
                if (request.targetId == rs.getSessionKey().getId() && rs.getSessionKey().getCategory() == 1)
                    tmp.add(rs);
            }
            if (tmp.size() > 0) {
                CustomListResult result = new CustomListResult();
                result.items = tmp;
                mainBus.post(result);
            }
        }
    }

    @Subscribe
    public void closeRecentChat(CloseRecentChatEvent event) {
        if (event.contact.getChatType() == ChatType.chat) {
            sdkManager.getChatController().deleteChat(event.contact.getId(), event.contact.getChannel(), 1);
            sdkManager.getChatController().deleteChatlist(event.contact.getId(), event.contact.getChannel(), event.clearHistory);
        } else if (event.contact.getChatType() == ChatType.groupchat) {
            sdkManager.getChatController().deleteChat(event.contact.getId(), event.contact.getChannel(), 2);
            sdkManager.getChatController().deleteGroupChatlist(event.contact.getId(), event.clearHistory);
            unreadCounts.remove(event.contact.getId());
        } else if (event.contact.getChatType() == ChatType.pubchat) {
            sdkManager.getPublicChatController().close(event.contact.getId(), event.contact.getChannel());
            sdkManager.getPublicChatController().deleteChat(event.contact.getId(), event.contact.getSenderId());
        }
    }

    @Subscribe
    public void markRecentChatRead(MarkRecentReadEvent event) {
        if (event.contacts != null) {
            for (ChatSession contact : event.contacts) {
                RecentChat.removeManualUnread(context, contact.getId());
                if ((contact.getChatType() == ChatType.chat))
                    sdkManager.getChatController().markChatRead(contact.getId(), contact.getChannel());
                else if (contact.getChatType() == ChatType.groupchat)
                    sdkManager.getChatController().markChatReadForce(contact.getId());
                else if (contact.getChatType() == ChatType.pubchat)
                    sdkManager.getPublicChatController().markRead(contact.getId(), contact.getSenderId());
            }
            sdkManager.getChatController().flushReadStates();
            sdkManager.getPublicChatController().syncRead();
        }
    }

    @Override
    public void onType(ChatType chatType) {
        pullCounter++;
        pullingMessages = true;
        DxLog.logForObject(this, pullCounter +"/" + chatType);
        if (pullCounter == 3) {
            pullCounter = 0;
            pullingMessages = false;
            DxLog.logForObject(this, "pulling messages end");
            handler.removeCallbacks(pullTimeoutTask);
            mainBus.post(new PullingStateEvent());
            sdkManager.getChatController().flushReadStates();
            sdkManager.getPublicChatController().syncRead();
        } else {
            handler.removeCallbacks(pullTimeoutTask);
            handler.postDelayed(pullTimeoutTask, 10000);
        }
    }
}

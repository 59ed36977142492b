package unnamed;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.List;

/**
 * The unread count shown on a chat screen's back badge: the unread messages of all recent chats
 * (TYPE_DEFAULT), or of the one-to-one and group chats only (TYPE_ONLINE).
 */
@Singleton
public class UnreadCountProxy {
    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_ONLINE = 1;

    private final RecentChatController recentChatController;

    @Inject
    public UnreadCountProxy(RecentChatController recentChatController) {
        this.recentChatController = recentChatController;
    }

    public int getUnreadCount(int type) {
        int count = 0;
        List<RecentChat> recentList = recentChatController.getRecentList();
        if (recentList == null) {
            return 0;
        }
        for (RecentChat recent : recentList) {
            if (type == TYPE_ONLINE && recent.getSessionKey().getChatType() == ChatType.pubchat) {
                continue;
            }
            count += recent.getMsgCount();
        }
        return count;
    }
}

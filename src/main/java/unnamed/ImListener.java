package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Listener given to ImManager and exposed through getListener. It receives upload states, loaded
 * and listed items, status changes, queues and lifecycle events. Delete results, cancel, retry and skip
 * each report an int code with a message (for a delete, its uuid).
 */
public interface ImListener {
    void onUploadState(String imageUrl, int state);
    void onUploadStateEx(String imageUrl, int type, int state);
    void onComplete();
    void onItems(ArrayList<IMMessage> items);
    void onInfoList(String key, List<GroupInfoItem> items);
    void onItem(IMMessage item);
    void onQueue(int type, ArrayList<GroupListItem> queue);
    void onC2CMsgDeleted(int code, String uuid);
    void onTextPair(int i, String tag, String value);
    void onProgress(int type, long uid);
    void onItemsLoaded(int count, long msgId, ArrayList<IMMessage> msg);
    void onStatus(int type, long msgId, short status);
    void onStatusItems(int count, long msgId, short status, ArrayList<IMMessage> list);
    void onStatusEx(int type, long id, short status1, int status2);
    void onInfo(long key, List<GroupInfoItem> infoList);
    void onStop();
    void onPending(ArrayList<ImMessageInfo> pending);
    void onListed(String key, List<IMMessage> items);
    void onGroupMsgDeleted(int code, String uuid);
    void onStart();
    void onReply(String key, List<IMMessage> items);
    void onCancel(int code, String msg);
    void onRetry(int code, String msg);
    void onSkip(int code, String msg);
}

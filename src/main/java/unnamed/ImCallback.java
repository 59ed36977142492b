package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Each callback carries the requestId of the call it answers, and res is that call's result code.
 */
public interface ImCallback {
    void onResult(int res, long requestId);
    void onResultWithTs(int res, long requestId, long ts);

    // 群信息查询
    void onGroupInfo(int res, long requestId, GroupInfoItem groupInfo);

    // 通用pair查询
    void onPairResult(int res, long requestId, String first, String second);

    // uid查询
    void onIdList(int res, long requestId, ArrayList<Long> uids);

    // 通用flag查询
    void onFlagMap(int res, long requestId, HashMap<String, Boolean> flags);

    // 操作失败
    void onFailed(long requestId, int reason, String context);

    // 单个移除
    void onRemoved(int res, long requestId);

    /**
     * failedIds lists only the ids that could not be removed.
     */
    void onRemovedIds(int res, long requestId, ArrayList<Long> failedIds);

    /**
     * failedFlags holds only the keys that could not be removed.
     */
    void onRemovedFlags(int res, long requestId, HashMap<String, Boolean> failedFlags);

    // 单个更新
    void onUpdated(int res, long requestId);

    /**
     * members may be empty when the group has no members to report.
     */
    void onMembers(int res, long requestId, ArrayList<GroupMemberItem> members);

    // 成功加入
    void onJoined(int res, long requestId);

    // 成功离开
    void onLeft(int res, long requestId);
}

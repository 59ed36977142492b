package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Group results and events of the IM client; each carries the group id it concerns, and code is
 * that call's result code. GroupEventRelay passes them on to the app's listeners.
 */
public interface ImCallback {
    void onGroupCreated(int code, long groupId);

    void onGroupMembersAdded(int code, long groupId, ArrayList<Long> uids);

    /**
     * uids lists the members that were removed.
     */
    void onGroupMembersRemoved(int code, long groupId, ArrayList<Long> uids);

    // 群信息查询
    void onGroupInfo(int code, long groupId, GroupInfoItem groupInfo);

    /**
     * members may be empty when the group has no members to report.
     */
    void onGroupMemberList(int code, long groupId, ArrayList<GroupMemberItem> members);

    // 成功加入
    void onMemberAdded(int code, long groupId);

    // 成功离开
    void onGroupExited(int code, long groupId);

    void onGroupRemovedFromList(int code, long groupId);

    void onGroupAddedToList(int code, long groupId);

    void onGroupNameChanged(int code, long groupId, String name, String info);

    void onGroupMemberSettings(int code, long groupId, HashMap<String, Boolean> items);

    void onGroupKicked(long groupId, int code, String message);

    // 通用flag查询
    void onGroupSettingsMap(int code, long groupId, HashMap<String, Boolean> items);

    void onManagerTransferred(int code, long groupId, long newManagerUid);
}

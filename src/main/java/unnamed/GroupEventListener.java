package unnamed;

import java.util.ArrayList;

/**
 * Every callback carries a result code and a group id, and onMemberList also passes members.
 */
public interface GroupEventListener {

  void onGroupCreated(int code, long groupId);

  void onMemberList(int code, long groupId, ArrayList<ChatMember> members);

  void onMembersAdded(int code, long groupId);

  void onMembersRemoved(int code, long groupId);
}

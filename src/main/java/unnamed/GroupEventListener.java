package unnamed;

import java.util.ArrayList;

/**
 * Every callback carries an id and a timestamp, and onRecords also passes members.
 */
public interface GroupEventListener {

  void onGroupCreated(int id, long ts);

  void onMemberList(int id, long ts, ArrayList<ChatMember> members);

  void onMembersAdded(int id, long ts);

  void onMembersRemoved(int id, long ts);
}

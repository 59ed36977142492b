/*
 * Copies raw group member items one for one into new ChatMember objects, keeping their order.
 */
package unnamed;

import java.util.ArrayList;

public class ChatMemberConverter {
  public static ArrayList<ChatMember> fromRawMembers(ArrayList<GroupMemberItem> list) {
    ArrayList<ChatMember> members = null;
    // Null input yields null rather than an empty list; an empty input yields an empty list.
    if (list == null) {
      return null;
    } else {
      members = new ArrayList<ChatMember>();
      for (GroupMemberItem item : list) {
        ChatMember member = new ChatMember();
        member.memberUid = item.memberUid;
        member.nick = item.nick;
        // avatarUrl is not copied, so it stays null on every converted member.
        member.joinTs = item.joinTs;
        members.add(member);
      }
    }

    return members;
  }
}

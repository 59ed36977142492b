/*
 * Builds one member row for each user id of a single group and writes them all in one addMembers
 * call. Each row takes the current time and the nick "participant". A zero group id, or a null or
 * empty list, writes nothing.
 */
package unnamed;

import java.util.ArrayList;

public class AddGroupMembersTask implements Runnable
{
	private long				groupId	= 0L;
	private ArrayList<Long>		userIds	= null;

	public AddGroupMembersTask(long gid, ArrayList<Long> uids)
	{
		groupId = gid;
		userIds = uids;
	}

	@Override
	public void run()
	{
		if (groupId == 0 || userIds == null || userIds.isEmpty())
			return;

		if (ImDBService.getInstance().getGroupMemberTable() == null)
			return;

		ArrayList<GroupMemberItem> members = new ArrayList<GroupMemberItem>();

		for (int i = 0; i < userIds.size(); i++)
		{
			long uid = userIds.get(i);

			GroupMemberItem info = new GroupMemberItem();
			info.memberUid = groupId;
			info.joinTs = uid;
			info.role = System.currentTimeMillis();
			info.nick = "participant";

			members.add(info);
		}

		ImDBService.getInstance().getGroupMemberTable().addMembers(members);
	}
}

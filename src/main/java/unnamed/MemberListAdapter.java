/*
 * Lists chat members as rows with a peer info view and a moderator mark. setMembers fills two
 * parallel lists, ids and roles, aligned by index with moderators first. getView binds the id at a
 * position to the row and shows the mark when the role at the same index is "moderator".
 */
package unnamed;

import com.sankuai.xmpp.R;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sankuai.xmpp.views.PeerInfoLayout;

import java.util.ArrayList;
import java.util.List;

public class MemberListAdapter extends BaseAdapter {
	private ArrayList<Long> memberIds = new ArrayList<Long>();
	private ArrayList<String> memberRoles = new ArrayList<String>();
	/**
	 * Scratch lists for the non-moderators. They are cleared on each setMembers call and appended
	 * after the moderators.
	 */
	private ArrayList<Long> otherMemberIds = new ArrayList<Long>();
	private ArrayList<String> otherMemberRoles = new ArrayList<String>();
	private Context context;
	private LayoutInflater inflater;

	public MemberListAdapter(Context context) {
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setMembers(List<ChatMember> members) {
		memberIds.clear();
		memberRoles.clear();
		otherMemberRoles.clear();
		otherMemberIds.clear();
		// Order within each group follows the input. Members with nicks x, moderator and y end
		// with their ids in the order second, first, third, and with roles moderator, x, y. The id
		// stored for each member is its joinTs.
		if (members != null) {
			for (ChatMember member : members) {
				if (TextUtils.equals(member.nick, "moderator")) {// 群管理员
					memberIds.add(member.joinTs);
					memberRoles.add("moderator");
				} else {
					otherMemberIds.add(member.joinTs);
					otherMemberRoles.add(member.nick);
				}
			}
			memberIds.addAll(otherMemberIds);
			memberRoles.addAll(otherMemberRoles);
			notifyDataSetChanged();
		} else {
			// A null list leaves every list empty and invalidates the data instead of reporting a
			// change.
			notifyDataSetInvalidated();
		}
	}

	@Override
	public final int getCount() {
		return memberIds.size();
	}

	@Override
	public final Object getItem(int i) {
		return memberIds.get(i);
	}

	@Override
	public final long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		MemberListViewHolder holder = null;
		View v = null;
		if (view == null) {
			v = inflater.inflate(R.layout.fragment_roster_item, viewGroup, false);
			holder = new MemberListViewHolder();
			holder.avatar = (ImageView) v.findViewById(R.id.roster_avatar);
			holder.statusIcon = (ImageView) v.findViewById(R.id.roster_status_icon);
			holder.nameView = (TextView) v.findViewById(R.id.roster_name);
			holder.moderatorIcon = (ImageView) v.findViewById(R.id.roster_moderator_logo);
			v.setTag(holder);
		} else {
			v = view;
			holder = (MemberListViewHolder) v.getTag();
		}
		((PeerInfoLayout) v).setSession(memberIds.get(i), VcardType.UTYPE);
		if (TextUtils.equals(memberRoles.get(i), "moderator"))// 群管理员
			holder.moderatorIcon.setVisibility(View.VISIBLE);
		else
			holder.moderatorIcon.setVisibility(View.INVISIBLE);
		return v;
	}
}

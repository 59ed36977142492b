/*
 * Shows member ids in up to two sections with pinned headers: an untitled first section built from
 * the admin list, and a titled one built from the member list. setData rebuilds both sections and
 * hands them to the base adapter. Header and row views then look up ids by section and child
 * position through getMemberId.
 */
package unnamed;

import com.sankuai.xmpp.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sankuai.xmpp.views.PeerInfoLayout;

import java.util.ArrayList;
import java.util.List;

import za.co.immedia.pinnedheaderlistview.SectionedBaseAdapter;
import za.co.immedia.pinnedheaderlistview.Section;

public class GroupedMemberAdapter extends SectionedBaseAdapter {
	private List<Section> groups = new ArrayList<Section>();
	private final boolean showCheckbox;
	private final LayoutInflater inflater;

	public GroupedMemberAdapter(Context context, boolean showCheckboxes) {
		inflater = LayoutInflater.from(context);
		showCheckbox = showCheckboxes;
	}

	public void setData(List<Long> adminList, List<Long> memberList) {
		groups.clear();
		// A null or empty list adds no section, so with no admins the member section becomes
		// section 0.
		if (adminList != null && !adminList.isEmpty()) {// 无标题分组
			Section group = new Section(null, adminList.size());
			group.items.addAll(adminList);
			groups.add(group);
		}
		if (memberList != null && !memberList.isEmpty()) {
			Section group = new Section("未命名", memberList.size());
			group.items.addAll(memberList);
			groups.add(group);
		}

		setSections(groups);
		notifyDataSetChanged();
	}

	@Override
	public View getSectionHeaderView(int groupPosition, View convertView, ViewGroup parent) {
		LinearLayout ll;
		if (convertView == null) {
			// An untitled section gets a zero-height empty layout, so its header takes no space.
			if (getSectionTitle(groupPosition) == null) {
				ll = new LinearLayout(parent.getContext());
				ll.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
			} else {
				ll = (LinearLayout) inflater.inflate(R.layout.fragment_roster_group_row, null);
			}
		} else {
			ll = (LinearLayout) convertView;
		}
		if (getSectionTitle(groupPosition) != null) {
			TextView nameView = (TextView) ll.findViewById(R.id.group_name);
			nameView.setText(getSectionTitle(groupPosition));
		}
		return ll;
	}

	@Override
	public int getSectionHeaderViewTypeCount() {
		return 2;
	}

	public Long getMemberId(int gPosition, int cPosition) {
		// Returns null for a negative or too large child position, or when there are no sections.
		// For a section of 3 ids, child 3 gives null. The section position must be valid.
		if (cPosition < 0 || groups.size() <= 0 || cPosition > groups.get(gPosition).items.size() - 1)
			return null;
		Object id = groups.get(gPosition).items.get(cPosition);
		return id == null ? null : (Long) id;
	}

	@Override
	public View getItemView(int groupPosition, int childPosition, View convertView, ViewGroup parent) {
		View childView;
		if (convertView == null)
			childView = inflater.inflate(R.layout.fragment_conversation_member_item, parent, false);
		else
			childView = convertView;
		Long id = getMemberId(groupPosition, childPosition);
		if (id != null) {
			childView.setVisibility(View.VISIBLE);
			PeerInfoLayout peerInfo = (PeerInfoLayout) childView;
			peerInfo.setSession(id, VcardType.GTYPE);

			View checkBoxView = childView.findViewById(R.id.member_choose_cb);
			checkBoxView.setVisibility(showCheckbox ? View.VISIBLE : View.INVISIBLE);
		} else {
			// A null id hides the row entirely rather than showing an empty one.
			childView.setVisibility(View.GONE);
		}
		return childView;
	}

	@Override
	public Object getItem(int groupPosition, int childPosition) {
		return getMemberId(groupPosition, childPosition);
	}

	@Override
	public long getItemId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public int getSectionHeaderViewType(int position) {
		// Titled headers are type 0 and untitled ones type 1, matching the two kinds built in
		// getSectionHeaderView, so a reused header comes from a header of the same kind.
		return getSectionTitle(position) != null ? 0 : 1;
	}
}

/*
 * Fills a list of group and public chats, each row showing the peer's info view, a summary line, a
 * selection check box and a status icon. setData merges new chats into the held list, sorts it and
 * records which session ids are selected. getView then reads each chat's session key to pick the
 * avatar type and the text, and checks the box when that id is in the selected list. The summary
 * text comes from the descriptor that messageManager returns for the chat's message type.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sankuai.xmpp.R;
import com.sankuai.xmpp.message.MessageSummaryRegistry;
import com.sankuai.xmpp.views.PeerInfoLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChatListAdapter extends BaseAdapter {
	private final MessageSummaryRegistry messageManager;
	private final ConfigController selectionFilter;
	private List<RecentChat> items = new ArrayList<>();
	/**
	 * Held by reference from setData, not copied. While it is null, no row is checked.
	 */
	private List<Long> selectedIds;

	public ChatListAdapter(MessageSummaryRegistry messageManager, ConfigController selectionFilter) {
		this.messageManager = messageManager;
		this.selectionFilter = selectionFilter;
	}

	/**
	 * Non-null data is added to the rows already held, and the whole list is re-sorted by
	 * RecentChat's natural order. Only null data clears it.
	 */
	public void setData(ArrayList<Long> selectedIds, ArrayList<RecentChat> data) {
		this.selectedIds = selectedIds;
		if (data != null) {
			items.addAll(data);
			Collections.sort(items);
		} else {
			items.clear();
		}
		notifyDataSetChanged();
	}

	@Override
	public int getViewTypeCount() {
		return 4;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int index) {
		return getItemAt(index);
	}

	public RecentChat getItemAt(int index) {
		return items.get(index);
	}

	@Override
	public long getItemId(int index) {
		return 0;
	}

	public View inflateItemView(Context context, ChatType type) {
		View view;
		view = LayoutInflater.from(context).inflate(R.layout.fragment_chat_item, null);
		return view;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RecentChat prSession = getItemAt(position);
		View rowView;
		if (convertView == null) {
			rowView = inflateItemView(parent.getContext(), prSession.getSessionKey().getChatType());
		} else {
			rowView = convertView;
		}
		long id = prSession.getSessionKey().getId();
		final PeerInfoLayout peerInfo;
		// The row root may itself be the peer info view. Otherwise its child roster_peer_info is
		// used.
		if (rowView instanceof PeerInfoLayout) {
			peerInfo = (PeerInfoLayout) rowView;
		} else {
			peerInfo = (PeerInfoLayout) rowView.findViewById(R.id.roster_peer_info);
		}

		TextView name = (TextView) rowView.findViewById(R.id.chat_name);
		// Group chats show the summary, prefixed by a non-empty display name and a colon, so "abc"
		// gives "abc:" followed by the summary. Rows whose type is neither group nor public chat
		// keep the name and peer info last bound to a reused view.
		if (prSession.getSessionKey().getChatType() == ChatType.groupchat) {
			peerInfo.setSession(id, VcardType.GTYPE);
			if (TextUtils.isEmpty(prSession.getDisplayName())) {
				name.setText(messageManager.getDescriptor(prSession.getMsgType()).getDisplayText(parent.getContext(), prSession));
			} else {
				name.setText(String.format("%1$s:%2$s", prSession.getDisplayName(), messageManager.getDescriptor(prSession.getMsgType()).getDisplayText(parent.getContext(), prSession)));
			}
		} else if (prSession.getSessionKey().getChatType() == ChatType.pubchat) {
			peerInfo.setSession(id, VcardType.PSTYPE);
			name.setText(messageManager.getDescriptor(prSession.getMsgType()).getDisplayText(parent.getContext(), prSession));
		}

		CheckBox cb = (CheckBox) rowView.findViewById(R.id.condition_choose_cb);
		if (selectedIds != null) {
			cb.setChecked(selectedIds.contains(id));
		} else {
			cb.setChecked(false);
		}
		View statusIndicator = rowView.findViewById(R.id.status_icon);
		// Ids that selectionFilter reports as helper ids get an invisible status icon, which still
		// holds its space in the layout.
		if (selectionFilter.isHelperUidLong(id)) {
			statusIndicator.setVisibility(View.INVISIBLE);
		} else {
			statusIndicator.setVisibility(View.VISIBLE);
		}
		return rowView;
	}
}

/*
 * Binds a list of ChatListItem entries to conversation rows in an Android list. The adapter keeps
 * its own copy of the items, which the constructor or setConversations fills, and getView reads
 * one item per row. The session feeds the row's PeerInfoLayout, the flags drive the pin and status
 * icons, and the message content drives the unread badge, the time, the preview and the send-state
 * icon. Rows are recycled through a ConversationViewHolder stored as the view tag, so every bind
 * sets each widget's state again instead of relying on the inflated layout's defaults.
 */
package unnamed;

import com.sankuai.xmpp.R;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sankuai.xmpp.utils.TimeFormatter;
import com.sankuai.xmpp.views.NameTextView;
import com.sankuai.xmpp.views.PeerInfoLayout;

import java.util.ArrayList;

public class ConversationAdapter extends BaseAdapter {

	/**
	 * The adapter's own copy of the rows. Callers' lists are copied in, so later changes to a
	 * caller's list only show after another setConversations.
	 */
	private ArrayList<ChatListItem> conversations = new ArrayList<ChatListItem>();
	private final LayoutInflater inflater;
	private final Context context;
	
	@Override
	public Object getItem(int position) {
		return getConversation(position);
	}

	public ConversationAdapter(Context context, ArrayList<ChatListItem> conversations) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.conversations.clear();
		// A null list leaves the adapter empty, with a count of 0, instead of throwing.
		if (conversations != null) {
			this.conversations.addAll(conversations);
		}
	}

	@Override
	public int getCount() {
		return conversations.size();
	}

	/**
	 * Like the list's get, this throws IndexOutOfBoundsException for a position outside 0 to
	 * getCount()-1.
	 */
	public ChatListItem getConversation(int position) {
		return conversations.get(position);
	}
	
	public void setConversations(ArrayList<ChatListItem> list) {
		conversations.clear();
		if (list != null) {
			conversations.addAll(list);
		}
		// An attached list view needs this call to re-read getCount and rebind its rows; without
		// it, the view keeps showing the old items.
		notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they are not stable when the list is replaced or reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final View v;
		ConversationViewHolder holder;
		// A new row is inflated against its parent but not attached. Its child views are looked up
		// once and cached in a holder stored as the view's tag, and recycled rows reuse that
		// holder.
		if (convertView == null) {
			v = inflater.inflate(R.layout.item_conversation, parent, false);
			holder = new ConversationViewHolder();
			holder.titleView = (TextView) v.findViewById(R.id.dialog_title);
			holder.subtitleView = (TextView) v.findViewById(R.id.dialog_subtitle);
			holder.unreadCount = (TextView) v.findViewById(R.id.unread_count);
			holder.unreadDot = v.findViewById(R.id.unread_dot);
			holder.timeView = (TextView) v.findViewById(R.id.dialog_timestamp);
			holder.statusIcon = (ImageView) v.findViewById(R.id.status_icon);
			holder.nameView = (NameTextView) v.findViewById(R.id.group_name);
			holder.pinIcon = (ImageView) v.findViewById(R.id.group_tag);
			holder.unreadHint = (TextView) v.findViewById(R.id.dialog_unread);
			v.setTag(holder);
		} else {
			v = convertView;
			// The cast holds because every row this adapter gets back was made by this method,
			// which always stores a ConversationViewHolder as the plain tag.
			holder = (ConversationViewHolder) v.getTag();
		}
		ChatListItem item = conversations.get(position);
		ChatSession cs = item.session;
		((PeerInfoLayout) v).setPeerSession(cs.getId(), cs.getPeerUid(), VcardType.PUTYPE);
		MessageContent msg = item.content;
		// ChatListFlags fields act as flags. pinned > 0 shows the group tag. notifyEnabled > 0 hides the status
		// icon and uses the numeric unread badge instead of the dot and hint.
		ChatListFlags flags = item.flags;
		if (flags.pinned > 0) {
			holder.pinIcon.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the tag's space, so the row layout does not shift
			// between pinned and unpinned items.
			holder.pinIcon.setVisibility(View.INVISIBLE);
		}
		// Reset to grey on every bind; previewTextColor may replace it below when msg.msgUuid is set.
		holder.subtitleView.setTextColor(Color.rgb(153, 153, 153));
		if (flags.notifyEnabled > 0) {
			holder.statusIcon.setVisibility(View.INVISIBLE);
		} else {
			holder.statusIcon.setVisibility(View.VISIBLE);
		}
		// msg.unreadCount serves as the unread count here and in the branches below.
		v.setTag(R.id.conversationNum, msg.unreadCount);

        //有未读消息
		if (msg.unreadCount > 0) {
            //加粗
			holder.titleView.setTypeface(Typeface.DEFAULT_BOLD);
			// When notifyEnabled > 0, the count is shown as a number: exactly 1 uses the plain
			// background, and 5 shows "5" on the special background. Otherwise the dot and a
			// bracketed hint, such as [5条] for 5, are shown instead.
			if (flags.notifyEnabled > 0) {
				holder.unreadCount.setVisibility(View.VISIBLE);
				if (msg.unreadCount == 1) {
					holder.unreadCount.setBackgroundResource(R.drawable.unread_bg_msg);
				} else {
					holder.unreadCount.setBackgroundResource(R.drawable.unread_bg_msg_special);
				}
				holder.unreadCount.setText(String.valueOf(msg.unreadCount));
                // The dot and the hint must be hidden explicitly here, because a recycled row may
                // have shown them for an earlier item.
                holder.unreadDot.setVisibility(View.INVISIBLE);
                holder.unreadHint.setVisibility(View.GONE);
			} else {
                holder.unreadCount.setVisibility(View.INVISIBLE);
				holder.unreadDot.setVisibility(View.VISIBLE);
                holder.unreadHint.setVisibility(View.VISIBLE);
                holder.unreadHint.setText("["+msg.unreadCount+"条]");
			}
        //目前无未读消息
		} else {
			// A count of zero or below takes this branch: a plain title, with all three unread
			// widgets hidden.
			holder.titleView.setTypeface(Typeface.DEFAULT);
			holder.unreadCount.setVisibility(View.INVISIBLE);
			holder.unreadDot.setVisibility(View.INVISIBLE);
            holder.unreadHint.setVisibility(View.GONE);
		}
		// Without msg.msgUuid, the time, subtitle and state icon are cleared so a recycled row keeps
		// nothing old.
		if (msg.msgUuid != null) {
			long timestamp = msg.timestamp;
			holder.timeView.setText(TimeFormatter.formatShortTime(context, timestamp));
			// nameView and subtitleView are blanked first, so a null previewText leaves an empty
			// subtitle rather than a recycled row's old preview.
			holder.nameView.setText("");
			holder.subtitleView.setText("");
			Object tObj = msg.previewText;
			if (tObj != null) {
				holder.subtitleView.setText((CharSequence) tObj);
			}
			// previewTextColor is applied as a color int.
			holder.subtitleView.setTextColor(msg.previewTextColor);
			// Sets or clears the left icon on nameView from the message state.
			applyStateIcon(msg.state, holder);
		} else {
			holder.nameView.setText("");
			holder.timeView.setText("");
			holder.subtitleView.setText("");
			// Passing 0 for all four resource ids removes any state icon that applyStateIcon left
			// on a recycled row.
			holder.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}

		return v;
	}

	/**
	 * STATE_SENT shows the loading icon, and STATE_FAIL and STATE_FORBIDDEN show the error icon.
	 * Every other state, including null, falls to the last branch and shows no icon.
	 */
	private void applyStateIcon(MessageState state, ConversationViewHolder holder) {
		if (state == MessageState.STATE_SENT) {
			holder.nameView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.loading_icon, 0, 0, 0);
		} else if (state == MessageState.STATE_FAIL || state == MessageState.STATE_FORBIDDEN) {
			holder.nameView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.error_icon, 0, 0, 0);
		} else {
			holder.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
	}
}

/*
 * Binds a list of conversation rows, each showing a peer avatar, title, last-message preview,
 * time, unread badge or hint, and pin, mute, role and mention markers. The adapter reads the
 * caller's list by reference and treats null as empty. getView inflates a row once and caches its
 * child views in a ConversationListViewHolder stored as the row's tag. It clears whatever a reused
 * row could carry over, then takes one of three branches by session id and chat type. Each branch
 * ends in similar time and preview logic, and applyMessageState sets the sent or failed icon
 * beside the sender.
 */
package unnamed;

import com.sankuai.xmpp.R;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sankuai.xmpp.DxContext;
import com.sankuai.xmpp.utils.PeersAtMeUtils;
import com.sankuai.xmpp.utils.TimeFormatter;
import com.sankuai.xmpp.views.NameTextView;
import com.sankuai.xmpp.views.PeerInfoLayout;

import java.util.ArrayList;

public class ConversationListAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final Context context;
	private ArrayList<ChatListItem> items;
	private MobileSettingsManager listener;

	public ConversationListAdapter(final Context context, final ArrayList<ChatListItem> items, MobileSettingsManager listener) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.items = items;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, and getItemAt then returns null.
		return items == null ? 0 : items.size();
	}

	@Override
	public int getItemViewType(int position) {
		// Type 1 for rows whose content.unreadCount is above 0. Otherwise 0, including for a null item.
		ChatListItem item = getItemAt(position);
		int type = 0;
		if (item != null && item.content.unreadCount > 0) {
			type = 1;
		}
		return type;
	}

	@Override
	public Object getItem(int index) {
		return getItemAt(index);
	}

	public ChatListItem getItemAt(int index) {
		return items != null ? items.get(index) : null;
	}

	public void setItems(ArrayList<ChatListItem> list) {
		// Stores the caller's list itself, not a copy, and asks the list view to redraw.
		this.items = list;
		notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position) {
		// Uses the position as the id, so a row's id changes when rows move.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView;
		ConversationListViewHolder holder;
		if (convertView == null) {
			rowView = inflater.inflate(R.layout.fragment_conversation_item, parent, false);
			// A new row gets its holder once. Later reuses read it back from the default tag, so
			// the layout must contain every id looked up here.
			holder = new ConversationListViewHolder();
			holder.titleView = (TextView) rowView.findViewById(R.id.roster_name);
			holder.roleLabel = (TextView) rowView.findViewById(R.id.conversation_role_text);
			holder.previewView = (TextView) rowView.findViewById(R.id.chat_name);
			holder.badgeView = (TextView) rowView.findViewById(R.id.chat_badge_text);
			holder.badgeContainer = rowView.findViewById(R.id.container);
			holder.timeView = (TextView) rowView.findViewById(R.id.conversation_time);
			holder.muteIcon = (ImageView) rowView.findViewById(R.id.status_icon);
			holder.atView = (TextView) rowView.findViewById(R.id.conversation_at_text);
			holder.senderView = (NameTextView) rowView.findViewById(R.id.conversation_sender);
			holder.pinIcon = (ImageView) rowView.findViewById(R.id.chat_pin);
			holder.unreadHintView = (TextView) rowView.findViewById(R.id.unreadHint);
			rowView.setTag(holder);
		} else {
			rowView = convertView;
			holder = (ConversationListViewHolder) rowView.getTag();
		}

		// A reused row keeps the sender target, the role label and its icon, and the mention text
		// from its last item, so these are cleared before binding.
		holder.senderView.clearTarget();
		holder.roleLabel.setText("");
		holder.roleLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		holder.atView.setText("");

		ChatListItem item = items.get(position);
		ChatSession session = item.session;
		MessageContent content = item.content;

		ChatListFlags flags = item.flags;
		// The root of the conversation item layout is cast to PeerInfoLayout, so that layout must
		// have one at its root.
		PeerInfoLayout peerInfo = (PeerInfoLayout) rowView;

		// pinned drives the pin icon. notifyEnabled above 0 hides the mute icon and, in the later
		// branches, picks the numeric badge over the text hint.
		if (flags.pinned > 0)
			holder.pinIcon.setVisibility(View.VISIBLE);
		else
			holder.pinIcon.setVisibility(View.INVISIBLE);
		if (flags.notifyEnabled > 0)
			holder.muteIcon.setVisibility(View.INVISIBLE);
		else
			holder.muteIcon.setVisibility(View.VISIBLE);
		// The unread count is also tagged on the row under the R.id.badge key, which does not
		// displace the holder kept in the default tag.
		rowView.setTag(R.id.badge, content.unreadCount);
		// This one session id gets its own branch. It shows a bold title when content.unreadCount is
		// above 0, but never a badge or unread hint.
		if (session.getId() == 0xFFFFFC18) {
			// content.previewTextColor is used as the preview text colour in every branch.
			holder.previewView.setTextColor(content.previewTextColor);
			peerInfo.setSession(session.getId(), VcardType.UTYPE);

			if (content.unreadCount > 0) {
				holder.titleView.getPaint().setFakeBoldText(true);
			} else {
				holder.titleView.getPaint().setFakeBoldText(false);
			}
			holder.badgeView.setVisibility(View.INVISIBLE);
			holder.badgeContainer.setVisibility(View.INVISIBLE);
			holder.unreadHintView.setVisibility(View.GONE);

			// With a message uuid the row shows the formatted timestamp, then rebuilds the preview
			// by appending onto empty text.
			if (content.msgUuid != null) {
				long time = content.timestamp;
				holder.timeView.setText(TimeFormatter.formatSimpleTime(context, time));
				ChatType chatType = session.getChatType();
				holder.previewView.setText("");
				// An unread count above 0, or a preview colour equal to the DeepSkyBlue resource
				// colour, only drops the sender prefix. The preview text is still appended below.
				if (content.unreadCount > 0 || content.previewTextColor == context.getResources().getColor(R.color.DeepSkyBlue)) {
					holder.senderView.setText("");
					holder.previewView.setText("");
				} else if (chatType == ChatType.groupchat) {
					// A group sender prefix needs a nonzero sender id, msgType other than 12
					// and a non-empty senderName. A senderName of "abc" gives "abc: ".
					if (session.getSenderId() == 0 || content.msgType == 12) {
						holder.senderView.setText("");
					} else {
						if (TextUtils.isEmpty(content.senderName)) {
							holder.senderView.setText("");
						} else {
							holder.senderView.setText(content.senderName + ": ");
						}
					}
				} else {
					holder.senderView.setText("");
				}
				CharSequence previewText = content.previewText;
				if (previewText != null) {
					holder.previewView.append(previewText);
				}
				applyMessageState(content.state, holder);
			} else {
				// With no message uuid, the time, sender, preview and state icon are all cleared.
				holder.senderView.setText("");
				holder.timeView.setText("");
				holder.previewView.setText("");
				holder.senderView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}
		} else if (session.getChatType() == ChatType.pubchat && session.getFlags() == 1) {
			holder.previewView.setTextColor(content.previewTextColor);
			// The avatar bitmap is cleared before setSession, so a reused row does not keep the
			// previous item's picture.
			ImageView avatarView = peerInfo.getAvatar();
			avatarView.setImageBitmap(null);
			peerInfo.setSession(session.getId(), VcardType.PSTYPE);
			if (content.unreadCount > 0) {
				holder.titleView.getPaint().setFakeBoldText(true);
				if (flags.notifyEnabled > 0) {
					holder.badgeView.setVisibility(View.VISIBLE);
					// content.unreadCount is the count here. 7 shows "7" on the narrow background, 42
					// shows "42" on the wide one, and 150 shows "99+".
					if (content.unreadCount < 10)
						holder.badgeView.setBackgroundResource(R.drawable.chat_unread_1_point);
					else
						holder.badgeView.setBackgroundResource(R.drawable.chat_unread_2_point);
					if (content.unreadCount < 100)
						holder.badgeView.setText(String.valueOf(content.unreadCount));
					else
						holder.badgeView.setText("99+");
					holder.badgeContainer.setVisibility(View.INVISIBLE);
					holder.unreadHintView.setVisibility(View.GONE);
				} else {
					// With notifications off, the numeric badge hides and the hint shows the count
					// instead, so an unread count of 5 gives "[5条]".
					holder.badgeView.setVisibility(View.INVISIBLE);
					holder.badgeContainer.setVisibility(View.VISIBLE);
					holder.unreadHintView.setVisibility(View.VISIBLE);
					holder.unreadHintView.setText("[" + content.unreadCount + "条]");
				}
			} else {
				holder.titleView.getPaint().setFakeBoldText(false);
				holder.badgeView.setVisibility(View.INVISIBLE);
				holder.badgeContainer.setVisibility(View.INVISIBLE);
				holder.unreadHintView.setVisibility(View.GONE);
			}

			if (content.msgUuid != null) {
				long time = content.timestamp;
				holder.timeView.setText(TimeFormatter.formatSimpleTime(context, time));
				long senderId = session.getPeerId();
				holder.previewView.setText("");
				// A sender is shown only for a nonzero peer id and a msgType other than 12. When
				// the peer is the current user, the sender view targets a user card and the colon
				// leads the preview, as ":" followed by the text. For anyone else the colon is a
				// suffix on the sender view, and the preview is the plain text.
				if (senderId != 0 && content.msgType != 12) {
					CharSequence previewText = content.previewText;
					if (senderId == DxContext.getInstance().getUid()) {
						holder.senderView.setTarget(senderId, VcardType.UTYPE);
						if (previewText != null) {
							holder.previewView.setText(":" + previewText);
						}
					} else {
						holder.senderView.setTargetWithSuffix(senderId, session.getId(), VcardType.PUTYPE, ":");
						if (previewText != null) {
							holder.previewView.setText(previewText);
						}
					}
				} else {
					holder.senderView.setText("");
					CharSequence previewText = content.previewText;
					if (previewText != null) {
						holder.previewView.append(previewText);
					}
				}
				applyMessageState(content.state, holder);
			} else {
				holder.senderView.setText("");
				holder.timeView.setText("");
				holder.previewView.setText("");
				holder.senderView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}
		} else {
			// Covers every other session, including public chats whose flags are not 1.
			holder.previewView.setTextColor(content.previewTextColor);
			ImageView avatarView = peerInfo.getAvatar();
			avatarView.setImageBitmap(null);
			// Chat types other than chat, groupchat and pubchat leave the peer info as the reused
			// row had it, even though its avatar bitmap was just cleared.
			if (session.getChatType() == ChatType.chat) {
				peerInfo.setSession(session.getId(), VcardType.UTYPE);
			} else if (session.getChatType() == ChatType.groupchat) {
				peerInfo.setSession(session.getId(), VcardType.GTYPE);
			} else if (session.getChatType() == ChatType.pubchat) {
				peerInfo.setSession(session.getId(), VcardType.PSTYPE);
			}
			if (content.unreadCount > 0) {
				// pinned wins over locked, and either label only shows when content.unreadCount is above
				// 0.
				if (item.pinned) {// 上级
					holder.roleLabel.setText("上级");
					holder.roleLabel.setTextColor(Color.parseColor("#42C04F"));
					holder.roleLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_leader_tag, 0, 0, 0);
				} else if (item.locked) {// 星标
					holder.roleLabel.setText("星标");
					holder.roleLabel.setTextColor(Color.parseColor("#FEBF3B"));
					holder.roleLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_lock_tag, 0, 0, 0);
				}
				// The mention line shows only when there are unread messages and a non-empty
				// mention list, formatted by PeersAtMeUtils. With no unread messages its
				// visibility is not set here, so it keeps whatever visibility a reused row had.
				if (item.items != null && item.items.size() > 0) {// 有艾特
					holder.atView.setVisibility(View.VISIBLE);
					holder.atView.setText(PeersAtMeUtils.formatPeersAtMe(item.items));
				} else {
					holder.atView.setVisibility(View.GONE);
				}

				holder.titleView.getPaint().setFakeBoldText(true);
				// The badge follows the public chat branch: a count below 10 gets the narrow
				// background, a count below 100 shows the number, and anything larger shows "99+".
				if (flags.notifyEnabled > 0) {
					holder.badgeView.setVisibility(View.VISIBLE);
					if (content.unreadCount < 10)
						holder.badgeView.setBackgroundResource(R.drawable.chat_unread_1_point);
					else
						holder.badgeView.setBackgroundResource(R.drawable.chat_unread_2_point);
					if (content.unreadCount < 100)
						holder.badgeView.setText(String.valueOf(content.unreadCount));
					else
						holder.badgeView.setText("99+");
					holder.badgeContainer.setVisibility(View.INVISIBLE);
					holder.unreadHintView.setVisibility(View.GONE);
				} else {
					holder.badgeView.setVisibility(View.INVISIBLE);
					holder.badgeContainer.setVisibility(View.VISIBLE);
					holder.unreadHintView.setVisibility(View.VISIBLE);
					holder.unreadHintView.setText("[" + content.unreadCount + "条]");
				}
			} else {
				holder.titleView.getPaint().setFakeBoldText(false);
				holder.badgeView.setVisibility(View.INVISIBLE);
				holder.badgeContainer.setVisibility(View.INVISIBLE);
				holder.unreadHintView.setVisibility(View.GONE);
			}

			if (content.msgUuid != null) {
				long time = content.timestamp;
				holder.timeView.setText(TimeFormatter.formatSimpleTime(context, time));
				ChatType chatType = session.getChatType();
				holder.previewView.setText("");
				// Only group chats get a sender prefix, under the same rules as the first branch.
				if (chatType == ChatType.groupchat) {
					if (session.getSenderId() == 0 || content.msgType == 12) {
						holder.senderView.setText("");
					} else {
						if (TextUtils.isEmpty(content.senderName)) {
							holder.senderView.setText("");
						} else {
							holder.senderView.setText(content.senderName + ": ");
						}
					}
				} else {
					holder.senderView.setText("");
				}
				CharSequence previewText = content.previewText;
				if (previewText != null) {
					holder.previewView.append(previewText);
				}
				applyMessageState(content.state, holder);
			} else {
				holder.senderView.setText("");
				holder.timeView.setText("");
				holder.previewView.setText("");
				holder.senderView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}
		}
		return rowView;
	}

	/**
	 * Sets the icon at the sender view's left. The sent state gets the send icon, failed or
	 * forbidden get the failure icon, and any other state, null included, gets none, which also
	 * clears an icon left on a reused row.
	 */
	private void applyMessageState(MessageState state, ConversationListViewHolder holder) {
		if (state == MessageState.STATE_SENT) {
			holder.senderView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_msg_send, 0, 0, 0);
		} else if (state == MessageState.STATE_FAIL
				|| state == MessageState.STATE_FORBIDDEN) {
			holder.senderView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_msg_send_fail, 0, 0, 0);
		} else {
			holder.senderView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
	}
}

/*
 * Adapter listing group member ids, skipping any member whose nick is "moderator". Each row shows
 * the member's avatar session and the vcard subtitle, and the checkbox is set on the row whose id
 * equals fragment.selectedUserId. setMembers rebuilds the id list and refreshes the view, and
 * getView reads the vcard through fragment.vcardController.
 */
package com.sankuai.xmpp;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.sankuai.xmpp.views.PeerInfoLayout;

import java.util.ArrayList;
import java.util.List;

import unnamed.ChatMember;
import unnamed.UserVcard;
import unnamed.VcardId;
import unnamed.VcardType;

class TransferGroupMemberAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	
        final TransferGroupManagerFragment fragment;
        /**
         * Holds each member's joinTs value; this is the id used both for the session and for the
         * vcard lookup.
         */
        private ArrayList<Long> memberIds = new ArrayList<Long>();

        public TransferGroupMemberAdapter(TransferGroupManagerFragment fragment, Context context) {
        	super();
        	inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                this.fragment = fragment; 
        }
        
        public void setMembers(List<ChatMember> memberInfoList) {
        	// A null list clears all rows; a non-null list is refiltered from scratch.
        	if (memberInfoList == null) {
        		memberIds.clear();
        		notifyDataSetChanged();
        	} else {
            		memberIds.clear();
            		for (ChatMember m : memberInfoList) {
            			// TextUtils.equals handles a null nick, which is kept as a non-moderator.
            			if (!TextUtils.equals(m.nick, "moderator")) {
            				memberIds.add(m.joinTs);
            			}
            		}
            		notifyDataSetChanged();
		}
        }

	@Override
	public int getCount() {
                return memberIds.size();
	}

	@Override
	public Object getItem(int position) {
		return memberIds.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup parent) {
		View view;
		TransferGroupMemberViewHolder holder;
		if (convertView != null) {
			view = convertView;
			holder = (TransferGroupMemberViewHolder) view.getTag();
		} else {
			holder = new TransferGroupMemberViewHolder(this);
			view = inflater.inflate(R.layout.transfer_group_member_fragment,
					parent, false);
			holder.thumbnail = (ImageView) view.findViewById(R.id.Avatar);
			holder.summary = (TextView) view.findViewById(R.id.Name);
			holder.title = (TextView) view.findViewById(R.id.NickName);
			holder.checkBox = (CheckBox) view.findViewById(R.id.CheckBox);
			view.setTag(holder);
		}
		// The cast requires the root of transfer_group_member_fragment to be a PeerInfoLayout.
		PeerInfoLayout peerInfoLayout= (PeerInfoLayout)view;
                Long memberId = memberIds.get(i);
		peerInfoLayout.setSession(memberId, VcardType.UTYPE);
		UserVcard vcard = null;
                // The vcard is looked up by member id as a user type and may be null, for example
                // when the controller has no entry for that id.
                vcard = (UserVcard) fragment.vcardController.getContact(new VcardId(memberId, VcardType.UTYPE));
		if (vcard != null) {
			String titleText = vcard.getSubtitle();
			if (!TextUtils.isEmpty(titleText)) {
				// Shows only the part before the first "@" in parentheses, so "name@domain"
				// becomes "(name)"; an empty subtitle leaves the title text as it was.
				holder.title.setText("(" + titleText.split("@")[0] + ")");
			}
		} else {
			holder.title.setText("");
		}
                // Exactly one id can match selectedUserId. Every row sets its checkbox explicitly
                // because recycled rows carry the previous checked state.
                if (memberIds.get(i).longValue() == fragment.selectedUserId) {
                    holder.checkBox.setChecked(true);
                } else {
                    holder.checkBox.setChecked(false);
                }
		return view;
	}

}

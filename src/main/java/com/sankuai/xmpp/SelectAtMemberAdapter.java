/*
 * Adapter of member ids for a member picker. setMembers rebuilds the list with -2000 first,
 * followed by each member's joinTs value except the one equal to the current user's uid. It shares
 * that list with activity.memberIds and refreshes. getView binds each nonzero id to the row's
 * PeerInfoLayout as a user session.
 */
package com.sankuai.xmpp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.sankuai.xmpp.views.PeerInfoLayout;

import java.util.ArrayList;
import java.util.List;

import unnamed.ChatMember;
import unnamed.VcardType;

public class SelectAtMemberAdapter extends BaseAdapter {

    final SelectAtMemberActivity activity;

    private ArrayList<Long> memberIds = new ArrayList<Long>();

    private LayoutInflater inflater;

    @Override
    public Object getItem(int i) {
        return getMemberId(i);
    }


    public SelectAtMemberAdapter(SelectAtMemberActivity activity, Context context) {
        super();
        this.activity = activity;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setMembers(List<ChatMember> memberInfoList) {
        memberIds.clear();
        // -2000 is added before any members, so it always occupies position 0, even when
        // memberInfoList is null.
        memberIds.add(Long.valueOf(-2000));
        if (memberInfoList != null) {
            for (ChatMember m : memberInfoList) {
                if (m.joinTs != DxContext.getInstance().getUid()) {
                    memberIds.add(m.joinTs);
                }
            }
        }
        // The activity holds the same list object, so later clear and add calls made here are
        // visible to it.
        activity.memberIds = this.memberIds;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.select_at_member_fragment, parent, false);
        }
        // The cast requires the root of select_at_member_fragment to be a PeerInfoLayout.
        PeerInfoLayout peerInfoLayout = (PeerInfoLayout) view;
        long tmpId = memberIds.get(i).longValue();
        // Rows whose id is 0 are not bound to a session.
        if (tmpId != 0) {
            peerInfoLayout.setSession(tmpId, VcardType.UTYPE);
        }

        return view;
    }

    @Override
    final public int getCount() {
        return memberIds.size();
    }

    final public Long getMemberId(int i) {
        return memberIds.get(i);
    }

    @Override
    final public long getItemId(int i) {
        return i;
    }

    /**
     * Replaces the adapter's list without updating activity.memberIds, so after this call the two
     * no longer share a list.
     */
    public void setMemberIds(ArrayList memberIds) {
        this.memberIds = memberIds;
        notifyDataSetChanged();
    }

}

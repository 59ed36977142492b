/*
 * List adapter that shows one peer row per user id, binding each recycled or newly inflated row to
 * that id through PeerInfoLayout.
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

import unnamed.VcardType;

public class PeerInfoAdapter extends BaseAdapter {
    private List<Long> peerIds;
    private LayoutInflater inflater;

    public PeerInfoAdapter(Context context, List<Long> peerIds) {
        // The empty list is replaced at once by the caller's list, which may be null; getCount
        // treats null as empty.
        this.peerIds = new ArrayList<Long>();

        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.peerIds = peerIds;
    }

    @Override
    public int getCount() {
        return peerIds == null ? 0 : peerIds.size();
    }

    @Override
    public Object getItem(int position) {
        return peerIds.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id, so ids do not follow an entry when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;

        if (convertView == null) {
            view = inflater.inflate(R.layout.layout_peer_info_item, parent, false);
        } else {
            view = convertView;
        }

        long peerId = peerIds.get(position);
        // The peer id becomes the row's tag and replaces any tag left from the row's previous use.
        view.setTag(peerId);

        // The separator is hidden on every row, whether recycled or new.
        view.findViewById(R.id.separator).setVisibility(View.INVISIBLE);
        PeerInfoLayout peerInfoLayout = (PeerInfoLayout) view.findViewById(R.id.peer_info_layout);
        peerInfoLayout.setSession(peerId, VcardType.UTYPE);

        return view;
    }
}

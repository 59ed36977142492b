/*
 * Cursor-backed adapter for the follow list, reading the "pid" and "followed" columns of each row.
 * newView inflates a row and caches its subviews in a FollowViewHolder stored as the view tag.
 * bindView later reads that holder back, attaches the pid to the row's peer layout and writes the
 * follow-status label. getItem returns a FollowItem built from the cursor row at the requested
 * position.
 */
package com.sankuai.xmpp;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sankuai.xmpp.views.PeerInfoLayout;

import unnamed.FollowItem;
import unnamed.VcardType;

public class FollowListAdapter extends CursorAdapter {

    private final LayoutInflater inflater;

    @Override
    public Object getItem(int i) {
        return getFollowItem(i);
    }


    public FollowListAdapter(final Context context, final Cursor c, final boolean autoRequery) {
        super(context, c, autoRequery);
        inflater = LayoutInflater.from(context);
    }

    /**
     * Moves the adapter's cursor to position i. When moveToPosition fails, for example because i
     * is past the last row, this returns null instead of reading columns. A "followed" value of 0
     * maps to enabled false, and any other value maps to true.
     */
    public FollowItem getFollowItem(int i) {
        if (getCursor().moveToPosition(i)) {
            FollowItem chatToggle = new FollowItem();
            chatToggle.id = getCursor().getLong(getCursor().getColumnIndex("pid"));
            chatToggle.enabled = getCursor().getInt(getCursor().getColumnIndex("followed")) != 0;
            return chatToggle;
        }
        else
            return null;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        View followView = inflater.inflate(R.layout.follow_fragment, viewGroup, false);
        FollowViewHolder holder = new FollowViewHolder();
        holder.nameView = (TextView) followView.findViewById(R.id.Name);
        holder.avatarView = (ImageView) followView.findViewById(R.id.Avatar);
        holder.badgeView = (ImageView) followView.findViewById(R.id.Badge);
        holder.followStatus = (TextView) followView.findViewById(R.id.FollowStatus);

        followView.setTag(holder);
        return followView;
    }

    @Override
    public void bindView(View followView, Context context, Cursor cursor) {
        // The cast requires the root of follow_fragment to be a PeerInfoLayout; bindView also
        // relies on the holder set as the tag in newView.
        PeerInfoLayout peerInfoLayout = (PeerInfoLayout) followView;
        FollowViewHolder holder = (FollowViewHolder)followView.getTag();
        // CursorAdapter passes its own cursor, already moved to the row, as the cursor argument,
        // so the reads through getCursor() and through cursor refer to the same row.
        long pid = getCursor().getLong(getCursor().getColumnIndex("pid"));
        peerInfoLayout.setSession(pid, VcardType.PSTYPE);
        boolean followed = cursor.getInt(cursor.getColumnIndex("followed")) != 0;
        // Chooses the followed or not-followed label from the same nonzero test that getFollowItem
        // uses.
        if (followed) {
            holder.followStatus.setText("已关注");
        }
        else {
            holder.followStatus.setText("未关注");
        }
    }
}

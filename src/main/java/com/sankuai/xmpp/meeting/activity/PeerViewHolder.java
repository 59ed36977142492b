/*
 * Groups the avatar, peer info, container, status, content and title views with the
 * ChatMessageAdapter given at construction. The view fields start null and are package-visible.
 */
package com.sankuai.xmpp.meeting.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sankuai.xmpp.views.PeerInfoLayout;

final class PeerViewHolder {
    final ChatMessageAdapter adapter;
    ImageView avatarView;
    PeerInfoLayout peerInfoLayout;
    View container;
    TextView statusView;
    ViewGroup contentView;
    TextView titleView;

    PeerViewHolder(ChatMessageAdapter adapter) {
    this.adapter = adapter;
  }
}

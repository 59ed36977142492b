package com.sankuai.xmpp.meeting.activity;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sankuai.xmpp.R;
import com.sankuai.xmpp.message.processor.text.LinkTextProcessor;
import com.sankuai.xmpp.views.LinkTextView;
import com.sankuai.xmpp.views.PeerInfoLayout;
import com.sankuai.xmpp.views.LinkClickHandler;

import java.util.ArrayList;
import java.util.List;

import unnamed.MeetingMessage;
import unnamed.TextMessageBody;
import unnamed.MeetingChatUrlHandler;
import unnamed.VcardType;

/**
 * Rows of a meeting room's chat: the sender, the time and the text, with links made tappable.
 * A long press on a text offers it to the urlHandler (copy); a tapped link goes to
 * linkClickListener first.
 */
public class ChatMessageAdapter extends BaseAdapter {
    private final Context context;
    private final MeetingChatUrlHandler urlHandler;
    private final LinkTextProcessor markupParser;
    private final LinkClickHandler linkClickListener;
    private final List<MeetingMessage> messages = new ArrayList<MeetingMessage>();

    public ChatMessageAdapter(Context context, MeetingChatUrlHandler urlHandler, LinkTextProcessor markupParser,
                              LinkClickHandler linkClickListener) {
        this.context = context;
        this.urlHandler = urlHandler;
        this.markupParser = markupParser;
        this.linkClickListener = linkClickListener;
    }

    public void setMessages(List<MeetingMessage> list) {
        messages.clear();
        if (list != null) {
            messages.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void addMessage(MeetingMessage message) {
        messages.add(message);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public MeetingMessage getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PeerViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.meeting_chat_message_item, parent, false);
            holder = new PeerViewHolder(this);
            holder.container = convertView;
            holder.titleView = (TextView) convertView.findViewById(R.id.meeting_chat_item_time);
            holder.avatarView = (ImageView) convertView.findViewById(R.id.meeting_chat_item_avatar);
            holder.peerInfoLayout = (PeerInfoLayout) convertView.findViewById(R.id.meeting_chat_item_peer);
            holder.statusView = (TextView) convertView.findViewById(R.id.meeting_chat_item_name);
            holder.contentView = (ViewGroup) convertView.findViewById(R.id.meeting_chat_item_content);
            convertView.setTag(holder);
        } else {
            holder = (PeerViewHolder) convertView.getTag();
        }

        MeetingMessage message = messages.get(position);
        holder.titleView.setText(DateFormat.format("MM-dd HH:mm", message.cts));
        holder.statusView.setText(message.fromName);
        if (message.fromUid > 0) {
            holder.peerInfoLayout.setSession(message.fromUid, VcardType.UTYPE);
        }

        final String text = message.message instanceof TextMessageBody ? ((TextMessageBody) message.message).text : "";
        LinkTextView textView = (LinkTextView) holder.contentView.findViewById(R.id.meeting_chat_item_text);
        textView.setText(markupParser != null ? markupParser.process(text) : text);
        textView.setOnLinkClickListener(linkClickListener);
        textView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                urlHandler.handleUrl(text);
                return true;
            }
        });
        return convertView;
    }
}

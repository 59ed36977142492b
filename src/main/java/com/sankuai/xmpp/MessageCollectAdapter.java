/*
 * Lists collected messages read from a cursor, with a load-more footer after the last item.
 * setCursor rebuilds the item list and notifies the list. getView asks getItemViewType whether a
 * row is the footer or a message. Message rows are built and bound by the MessageCollectBinder
 * that the fragment's handlers map holds for the item's messageType. The footer layout is handed
 * to the fragment, and its button requests the next page through MoreClickListener.
 */
package com.sankuai.xmpp;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sankuai.xmpp.messagecollect.MessageCollectBinder;
import com.sankuai.xmpp.messagecollect.MessageCollectTypes;
import com.sankuai.xmpp.utils.TimeFormatter;

import java.util.ArrayList;

import unnamed.ImageMessageBody;

/**
 * Adapter for collected messages, followed by a "load more" footer.
 */
public class MessageCollectAdapter extends BaseAdapter {

	public MessageCollectAdapter(MessageCollectFragment messageCollectFragment, Context context, ArrayList newCollects) {
        fragment = messageCollectFragment;
        this.context = context;
        // A null list leaves the adapter empty.
        if (newCollects != null) {
            items.clear();
            items.addAll(newCollects);
        }
    }

    @Override
    public int getCount() {
        // The footer is counted only when there are items: 0 items give 0 rows, and 5 items give 6
        // rows with the footer at position 5.
        if (items.size() == 0) {
            return 0;
        } else {
            return items.size() + 1;
        }
    }

    @Override
    public Object getItem(int position) {
        // The footer position has no item and yields null.
        if (position == items.size()) {
            return null;
        }
        return items.get(Integer.valueOf(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View itemView, ViewGroup parent) {
        int type = getItemViewType(position);
        if (type == 2) {
            // The footer is set up only when a new view is inflated; a recycled footer view keeps
            // its listener and its earlier visibility.
            if (itemView == null) {
                itemView = LayoutInflater.from(context).inflate(R.layout.dx_message_collect_footer_item, parent, false);
                fragment.footerLayout = (LinearLayout) itemView.findViewById(R.id.list_more_load_btn);
                fragment.footerLayout.setOnClickListener(new MoreClickListener(this));
                // Shown only while the fragment reports a sync timestamp.
                fragment.footerLayout.setVisibility(fragment.hasSyncTimestamp() ? View.VISIBLE : View.GONE);
            }
        } else {
            MessageCollectItem item = items.get(Integer.valueOf(position));
            // A recycled view is reused and rebound; a null item gives a null row view.
            if (item != null) {
                if (itemView == null) {
                    itemView = createItemView(context, item, parent);
                }
                bindItemView(itemView, context, item);
            } else {
                itemView = null;
            }
        }
        return itemView;
    }

    /**
     * 2 is the footer, 0 a text message, 1 any other message.
     */
    @Override
    public int getItemViewType(int position) {
        int type;
        if (position == items.size()) {
            // The footer check comes first, so getItem's null for the footer never turns into -1;
            // only a null item in the list gives type -1.
            return 2;
        } else {
            MessageCollectItem item = (MessageCollectItem) getItem(position);
            if (item == null) {
                type = -1;
            } else {
                if (TextUtils.equals(item.messageType, MessageCollectTypes.TEXT)) {
                    type = 0;
                } else {
                    type = 1;
                }
            }
        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        // One type for the footer plus one per handler: with two handlers this is 3, which covers
        // types 0, 1 and 2.
        return 1 + fragment.handlers.size();
    }

	public View createItemView(Context context, MessageCollectItem item, ViewGroup parent) {
        String messageType = item.messageType;
        // When there is no handler for the type, or the handler returns null, neither a view nor a
        // holder is made.
        MessageCollectBinder handler = fragment.handlers.get(messageType);
        View itemView = null;
        if (handler != null) {
            itemView = handler.createView(context, item, parent);
            if (itemView != null) {
                ItemViewHolder holder = new ItemViewHolder();
                holder.timeText = (TextView) itemView.findViewById(R.id.time_text);
                holder.container = (ViewGroup) itemView.findViewById(R.id.container);
                // The holder is stored under dx_chat_msg_view_tag, where bindItemView reads it
                // back.
                itemView.setTag(R.id.dx_chat_msg_view_tag, holder);
            }
        }
        return itemView;
    }

	public void bindItemView(View itemView, Context context, MessageCollectItem item) {
        String messageType = item.messageType;
        ItemViewHolder holder = (ItemViewHolder) itemView.getTag(R.id.dx_chat_msg_view_tag);
        long collectTime = item.timestamp;
        // The time text is set here for every type; everything else is left to the handler.
        holder.timeText.setText(TimeFormatter.formatChatTime(context, collectTime));
        MessageCollectBinder handler = fragment.handlers.get(messageType);
        if (handler != null) {
            handler.bindView(itemView, context, item);
        }
    }

	/**
	 * Replaces all items with the cursor's rows, always read from the first row, so a cursor that
	 * was already read yields every row again.
	 */
	public void setCursor(Cursor cursor) {
        items.clear();
        if (cursor != null) {
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                MessageCollectItem item = new MessageCollectItem(fragment);
                item.type = cursor.getString(cursor.getColumnIndex("type"));
                item.timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
                item.messageType = cursor.getString(cursor.getColumnIndex("message_type"));

                // Text rows keep text1 as a String; other types copy text1 to text7 into an
                // ImageMessageBody, in ImageCollectHandler's column order (thumbnail, normal and
                // origin URL, the three paths, the type).
                if (TextUtils.equals(item.messageType, MessageCollectTypes.TEXT)) {
                    String text = cursor.getString(cursor.getColumnIndex("text1"));
                    item.content = text;
                } else {
                    ImageMessageBody body = new ImageMessageBody();
                    body.thumbnailUrl = cursor.getString(cursor.getColumnIndex("text1"));
                    body.normalUrl = cursor.getString(cursor.getColumnIndex("text2"));
                    body.originUrl = cursor.getString(cursor.getColumnIndex("text3"));
                    body.imgPath = cursor.getString(cursor.getColumnIndex("text4"));
                    body.originPath = cursor.getString(cursor.getColumnIndex("text5"));
                    body.bigImgPath = cursor.getString(cursor.getColumnIndex("text6"));
                    body.type = cursor.getString(cursor.getColumnIndex("text7"));

                    item.content = body;
                }

                String sender = cursor.getString(cursor.getColumnIndex("sender"));
                item.senderType = cursor.getString(cursor.getColumnIndex("sender_type"));
                String other = cursor.getString(cursor.getColumnIndex("other_id"));
                // An empty or null other_id leaves otherId at 0.
                if (!TextUtils.isEmpty(other)) {
                    item.otherId = Long.valueOf(other);
                }

                item.collectId = cursor.getString(cursor.getColumnIndex("collect_id"));
                // sender has to be a decimal number; a null or non-numeric value throws
                // NumberFormatException out of setCursor, leaving only the rows read so far.
                item.sender = Long.valueOf(sender);
                items.add(item);
            }
        }
        // Runs even for a null cursor, so the list is shown empty.
        notifyDataSetChanged();
    }

    private ArrayList<MessageCollectItem> items = new ArrayList();

	final MessageCollectFragment fragment;

    private Context context;
}

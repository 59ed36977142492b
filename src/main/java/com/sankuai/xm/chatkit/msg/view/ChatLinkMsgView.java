/*
 * Shows a chat bubble for a link message: a picture, a title and an optional description taken
 * from a CustomLinkInfo payload. Constructors and setStyle run initView, which inflates the
 * content into the inherited contentLayout, picks the left or right background from style and
 * sends taps and long presses to the inherited listeners. setMessage stores the message and fills
 * the views through bindView, so it has to come after initView, since bindView writes into the
 * views that initView looks up.
 */
package com.sankuai.xm.chatkit.msg.view;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import unnamed.ChatDrawableIds;
import unnamed.ChatLayoutIds;
import unnamed.ChatViewIds;
import unnamed.CustomLinkInfo;
import unnamed.ChatMsgInfo;

public class ChatLinkMsgView extends BaseChatMsgView<BaseConfig> {
    public SimpleDraweeView linkPic = null;
    public TextView linkTitle = null;
    public TextView linkDetail = null;

    public ChatLinkMsgView(Context context) {
        this(context, null);
    }

    public ChatLinkMsgView(Context context, int style) {
        super(context);
        this.style = style;
        initView();
    }

    public ChatLinkMsgView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatLinkMsgView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void bindView() {
        bindTime();
        bindData();
        updateSendStatus();
        CustomLinkInfo info = (CustomLinkInfo) message.payload;
        linkTitle.setText(info.title);
        if (!TextUtils.isEmpty(info.description)) {
            linkDetail.setText(info.description);
            linkDetail.setVisibility(View.VISIBLE);
        } else {
            linkDetail.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(info.url)) {
            linkPic.setImageURI(Uri.parse(info.url));
        } else {
            linkPic.setImageURI(Uri.parse("res:///" + ChatDrawableIds.xmui_chat_ic_link_default_picture));
        }
    }

    private void initView() {
        super.initViews();
        LayoutInflater.from(context).inflate(ChatLayoutIds.xmui_chatmsg_single_link_content, contentLayout);
        // Style 0 gets the left-side background; every other value, including 4, gets the
        // right-side one.
        switch (style) {
            case 0:
                contentLayout.setBackgroundResource(ChatDrawableIds.xmui_selector_chat_single_link_msg_bg_left);
                break;
            default:
                contentLayout.setBackgroundResource(ChatDrawableIds.xmui_selector_chat_single_link_msg_bg_right);
                break;
        }
        setContentPaddings(false);
        linkPic = (SimpleDraweeView) contentLayout.findViewById(ChatViewIds.xmui_img_chat_single_link_pic);
        linkTitle = (TextView) contentLayout.findViewById(ChatViewIds.xmui_tv_chat_single_link_title);
        linkDetail = (TextView) contentLayout.findViewById(ChatViewIds.xmui_img_chat_single_link_detail);
        // A tap is reported through onAvatarClick with this view; nothing happens when no listener
        // is set.
        contentLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (msgClickListener != null) {
                    msgClickListener.onAvatarClick(ChatLinkMsgView.this);
                }
            }
        });
        contentLayout.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (msgLongClickListener != null)
                    msgLongClickListener.onMsgLongClick(ChatLinkMsgView.this);
                // Returning false leaves the long press unconsumed, so Android may still deliver a
                // tap when the finger lifts.
                return false;
            }
        });
    }

    @Override
    public void setStyle(int style) {
        // Only styles 0 and 4 are accepted; other values are ignored and the view keeps its
        // layout. The children are removed without a layout request, and then initView inflates
        // the content again.
        if (style == 0 || style == 4) {
            this.style = style;
            removeAllViewsInLayout();
            initView();
        }
    }

    @Override
    public void setMessage(ChatMsgInfo messageInfo) {
        // A null message is ignored, and the previous content stays on screen.
        if (messageInfo != null) {
            this.message = messageInfo;
            bindView();
        }
    }
}

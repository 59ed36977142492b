/*
 * Shows a single-link card message: a picture, a title and an optional description. The
 * constructors call initView once, and initView inflates the card layout and wires tap and
 * long-press forwarding. After that, setMessage stores the message and redraws every field from
 * its CustomLinkInfo payload. Unlike the other bubble views, it adds its own layout at the front
 * of this view and looks up the time row from the whole view.
 */
package com.sankuai.xm.chatkit.msg.view;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import unnamed.ChatDrawableIds;
import unnamed.ChatLayoutIds;
import unnamed.ChatViewIds;
import unnamed.CustomLinkInfo;
import unnamed.ChatMsgInfo;

/**
 * 单链接卡片消息视图。
 */
public class ChatSingleLinkMsgView extends BaseChatMsgView<TextSizeConfig> {
    /**
     * The child views below are looked up in initView and stay null until it has run.
     */
    public SimpleDraweeView portraitView = null;
    public TextView titleView = null;
    public TextView detailView = null;
    public RelativeLayout contentContainer = null;

    public ChatSingleLinkMsgView(Context context, int style) {
        super(context);
        this.style = style;
        this.initView();
    }

    public ChatSingleLinkMsgView(Context context) {
        this(context, null);
    }

    public ChatSingleLinkMsgView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatSingleLinkMsgView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.initView();
    }

    /**
     * A null message is ignored, so the view keeps showing whatever it last displayed.
     */
    public void setMessage(ChatMsgInfo chatMsgInfo) {
        if (chatMsgInfo != null) {
            this.message = chatMsgInfo;
            updateViews();
        }
    }

    private void updateViews() {
        // 更新时间
        bindTime();
        // The payload must be a CustomLinkInfo, or this cast throws ClassCastException.
        CustomLinkInfo linkInfo = (CustomLinkInfo) message.payload;
        titleView.setText(linkInfo.title);
        // The configured size sets the description's line limit. For example, 3 allows three
        // lines, -1 removes the limit (Integer.MAX_VALUE), and -2 or lower leaves the current
        // limit unchanged.
        if (getCustomizingConfig() != null && getCustomizingConfig().getSize() > -2) {
            detailView.setMaxLines(getCustomizingConfig().getSize() >= 0 ? getCustomizingConfig().getSize() : Integer.MAX_VALUE);
        }
        if (!TextUtils.isEmpty(linkInfo.description)) {
            detailView.setText(linkInfo.description);
            detailView.setVisibility(VISIBLE);
        } else {
            detailView.setVisibility(GONE);
        }
        if (!TextUtils.isEmpty(linkInfo.url)) {
            portraitView.setImageURI(Uri.parse(linkInfo.url));
        } else {
            portraitView.setImageURI(Uri.parse("res:///" + ChatDrawableIds.xmui_chat_ic_link_default_picture));
        }
    }

    private void initView() {
        // Inflating with a null parent means the layout root's own layout parameters are not
        // applied, which is why explicit MATCH_PARENT/WRAP_CONTENT parameters are passed to
        // addView.
        RelativeLayout baseLayout = (RelativeLayout) LayoutInflater.from(context).inflate(ChatLayoutIds.xmui_chatmsg_single_link_pub, null);
        portraitView = (SimpleDraweeView) baseLayout.findViewById(ChatViewIds.xmui_img_chat_single_link_pic);
        titleView = (TextView) baseLayout.findViewById(ChatViewIds.xmui_tv_chat_single_link_title);
        detailView = (TextView) baseLayout.findViewById(ChatViewIds.xmui_img_chat_single_link_detail);
        contentContainer = (RelativeLayout) baseLayout.findViewById(ChatViewIds.xmui_rl_chat_msg_single_link_content);
        // Index 0 places the card before any children already in this view.
        this.addView(baseLayout, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The time row is searched only after addView, so the lookup also covers the card layout
        // that was just added.
        timeView = (TextView) findViewById(ChatViewIds.xmui_tv_chat_msg_time);
        timeLayout = (RelativeLayout) findViewById(ChatViewIds.xmui_rl_chat_msg_time);
        timeLayout.setVisibility(stampVisibility);

        // A tap on the card is reported through onAvatarClick with this whole view as the
        // argument.
        contentContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (msgClickListener != null) {
                    msgClickListener.onAvatarClick(ChatSingleLinkMsgView.this);
                }
            }
        });
        contentContainer.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (msgLongClickListener != null) {
                    msgLongClickListener.onMsgLongClick(ChatSingleLinkMsgView.this);
                }
                // Returning false leaves the long press unconsumed, so Android may still deliver a
                // click when the finger lifts.
                return false;
            }
        });
    }
}

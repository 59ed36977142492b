/*
 * Renders a custom bubble from a CalendarDetailInfo payload. beginTime and endTime go into the two
 * title views, and remind goes into the link view. Location passes through the span formatter and
 * then, when the config supplies one, a PanelProcessorChain. Beyond the base send status,
 * updateSendStatus drives an unread icon, shown only in style 0 while the status is not 3 and the
 * config is absent or enabled. A tap on the link row forwards the payload's members and remind to
 * the listener from setOnCustomLinkClickListener. setStyle rebuilds the views without rebinding.
 */
package com.sankuai.xm.chatkit.msg.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import unnamed.CalendarDetailInfo;
import unnamed.ChatDrawableIds;
import unnamed.ChatLayoutIds;
import unnamed.ChatMsgInfo;
import unnamed.ChatViewIds;
import unnamed.PanelProcessorChain;
import unnamed.SpanTextFormatter;
import unnamed.XmuiColorIds;

public class ChatCustomMsgView extends BaseChatMsgView<ContentConfig> {
    public TextView titleView = null;
    public TextView contentTitleView = null;
    public TextView contentView = null;
    public TextView linkView = null;
    public RelativeLayout linkLayout = null;
    public ImageView unreadIcon = null;

    /**
     * Receives this view, members and remind when the link row is tapped; while it is null, taps
     * do nothing.
     */
    ChatMsgLinkClickListener customLinkListener;

    /**
     * Every constructor path assigns this before initView, since the one-argument constructor
     * delegates to the attrs constructor. Any bind therefore finds it set.
     */
    private SpanTextFormatter linkParser;   //超链接解析器


    public ChatCustomMsgView(Context context) {
        this(context, null);
    }

    public ChatCustomMsgView(Context context, int style) {
        super(context);
        this.style = style;
        linkParser = SpanTextFormatter.getInstance();
        initView();
    }

    public ChatCustomMsgView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatCustomMsgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        linkParser = SpanTextFormatter.getInstance();
        initView();
    }

    /**
     * bindContent runs last and casts the payload without checking, so setMessage needs a
     * CalendarDetailInfo payload.
     */
    private void bindMessage() {
        bindTime();
        bindData();
        updateSendStatus();
        bindContent();
    }

    @Override
    public void setSendStatus(int status) {
        if (message != null) {
            message.status = status;
            updateSendStatus();
        }
    }

    @Override
    protected void updateSendStatus() {
        // The base status runs first. A disabled config then hides the icon regardless of style or
        // status.
        super.updateSendStatus();

        if (getCustomizingConfig() != null && !getCustomizingConfig().isEnabled()) {
            unreadIcon.setVisibility(GONE);
        } else if (style == 0) {
            // In style 0, status 3 is the only value that hides the icon; for example, status 1
            // shows it.
            if (message.status != 3) {
                unreadIcon.setVisibility(VISIBLE);
            } else {
                unreadIcon.setVisibility(GONE);
            }
        } else {
            unreadIcon.setVisibility(GONE);
        }
    }

    private void bindContent() {
        CalendarDetailInfo calendarDetailInfo = (CalendarDetailInfo)message.payload;

        titleView.setText(calendarDetailInfo.beginTime);
        contentTitleView.setText(calendarDetailInfo.endTime);

        // A null result from the formatter leaves contentView showing its previous text.
        CharSequence location = linkParser.process(calendarDetailInfo.location);

        PanelProcessorChain proc = null;

        if (getCustomizingConfig() != null) {
            proc = getCustomizingConfig().getExtra();
        }

        if (location != null) {
            if (proc != null) {
                // The chain receives the resolved colour int from the resource before it processes
                // the formatted location.
                proc.setPanelHeight(getResources().getColor(XmuiColorIds.xmui_in_link_message_color));
                contentView.setText(proc.process(location));

            } else {
                contentView.setText(location);
            }
        }

        linkView.setText(calendarDetailInfo.remind);
    }

    private void initView() {
        super.initViews();
        LayoutInflater.from(context).inflate(ChatLayoutIds.xmui_chatmsg_custom_content, contentLayout);

        switch (style) {
            case 0:
                contentLayout.setBackgroundResource(ChatDrawableIds.xmui_selector_chat_custom_msg_bg_left);
                break;

            default:
                contentLayout.setBackgroundResource(ChatDrawableIds.xmui_selector_chat_custom_msg_bg_right);
                break;
        }

        setContentPaddings(false);

        titleView = (TextView)contentLayout.findViewById(ChatViewIds.xmui_tv_chat_custom_title);
        contentTitleView = (TextView)contentLayout.findViewById(ChatViewIds.xmui_tv_chat_custom_content_title);
        contentView = (TextView)contentLayout.findViewById(ChatViewIds.xmui_tv_chat_custom_content);
        linkView = (TextView)contentLayout.findViewById(ChatViewIds.xmui_tv_chat_custom_link);
        unreadIcon = (ImageView)contentLayout.findViewById(ChatViewIds.xmui_iv_chat_custom_unread);
        linkLayout = (RelativeLayout)contentLayout.findViewById(ChatViewIds.xmui_rl_chat_custom_link);

        contentLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (msgClickListener != null) {
                    msgClickListener.onAvatarClick(ChatCustomMsgView.this);
                }
            }
        });

        contentLayout.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (msgLongClickListener != null) {
                    msgLongClickListener.onMsgLongClick(ChatCustomMsgView.this);
                }
                // Unlike the calendar bubble, false leaves the long press unconsumed, so lifting
                // the finger also delivers the tap to the click listener above.
                return false;
            }
        });

        linkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The type check is repeated at click time because the bound message may be absent
                // or may have changed since initView.
                if (customLinkListener != null && message != null && message.payload instanceof CalendarDetailInfo) {
                    CalendarDetailInfo calendarDetailInfo = (CalendarDetailInfo)message.payload;
                    customLinkListener.onLinkClick(ChatCustomMsgView.this, calendarDetailInfo.members, calendarDetailInfo.remind);
                }
            }
        });
    }

    public void setStyle(int mStyle) {
        // Accepts only 0 and 4. The rebuild reassigns every view field, and the bubble stays empty
        // until setMessage runs again.
        if (mStyle == 0 || mStyle == 4) {
            this.style = mStyle;
            removeAllViewsInLayout();
            initView();
        }
    }

    public void setOnCustomLinkClickListener(ChatMsgLinkClickListener listener) {
        customLinkListener = listener;
    }

    public void setMessage(ChatMsgInfo msgInfo) {
        if (msgInfo != null) {
            this.message = msgInfo;
            bindMessage();
        }
    }

}

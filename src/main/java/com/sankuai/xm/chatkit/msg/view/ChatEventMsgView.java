/*
 * Renders a single-line event message: the ChatKitEventInfo value in a LinkTextView, passed
 * through the config's avatar processor when one exists. It does not use the base initViews or
 * contentLayout. Instead initView inflates its own layout, inserts it as the first child, and
 * looks up the time row itself. Link taps go to the listener from setOnTextLinkClickListener, and
 * its result is handed back to the text view. setLinkText stores the text in the payload so a
 * later bindMessage shows the same text.
 */
package com.sankuai.xm.chatkit.msg.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sankuai.xm.chatkit.widget.LinkTextView;
import com.sankuai.xm.chatkit.widget.OnLinkClickListener;

import unnamed.ChatLayoutIds;
import unnamed.ChatMsgInfo;
import unnamed.ChatViewIds;
import unnamed.ChatKitEventInfo;

public class ChatEventMsgView extends BaseChatMsgView<AvatarConfig> {

    /**
     * Reassigned on every initView, so after setStyle it points at the newly inflated view.
     */
    private LinkTextView textView;

    /**
     * Called through onLinkLongClick for each link tap on textView. While it is null, the link
     * callback returns false.
     */
    ChatMsgLinkLongClickListener textLinkListener;

    public ChatEventMsgView(Context context) {
        this(context, null);
    }

    public ChatEventMsgView(Context context, int style) {
        super(context);
        this.style = style;
        initView();
    }

    public ChatEventMsgView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatEventMsgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Requires message.payload to be a ChatKitEventInfo. When the config has an avatar processor, the
     * text passes through it.
     */
    private void bindMessage() {
        // Only the time is bound here; no data or send-status step runs for event messages.
        bindTime();

        ChatKitEventInfo si = (ChatKitEventInfo)message.payload;
        String str = si.value;

        if (getCustomizingConfig() != null && getCustomizingConfig().getAvatar() != null) {
            textView.setText(getCustomizingConfig().getAvatar().process(str));
        } else {
            textView.setText(str);
        }
    }

    /**
     * 设置消息内容Link富文本
     *
     */
    public void setLinkText(CharSequence link) {
        // Needs a bound message, and link must be non-null. A null payload is replaced so the text
        // is stored in the message. Any other payload must be a ChatKitEventInfo.
        ChatKitEventInfo ei = (ChatKitEventInfo)message.payload;
        if (ei == null) {
            ei = new ChatKitEventInfo();
            message.payload = ei;
        }
        // toString keeps only the plain characters, so spans in link are not stored; a later
        // bindMessage re-renders from that plain string.
        ei.value = link.toString();
        if (getCustomizingConfig() != null && getCustomizingConfig().getAvatar() != null) {
            textView.setText(getCustomizingConfig().getAvatar().process(link));
        } else {
            textView.setText(link);
        }
    }

    /**
     * 视图初始化
     */
    private void initView() {
        // The layout is inflated with no parent, so the addView call supplies match-parent width
        // and wrap-content height explicitly. Index 0 places it ahead of any existing children.
        LinearLayout layout = (LinearLayout)LayoutInflater.from(context).inflate(ChatLayoutIds.xmui_chatmsg_event, null);
        textView = (LinkTextView)layout.findViewById(ChatViewIds.xmui_tv_chat_event_text);
        addView(layout, 0, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // The time views are looked up on this whole view rather than in contentLayout, and the
        // base stampVisibility value is applied to the time row.
        timeView = (TextView)findViewById(ChatViewIds.xmui_tv_chat_msg_time);
        timeLayout = (RelativeLayout)findViewById(ChatViewIds.xmui_rl_chat_msg_time);
        timeLayout.setVisibility(stampVisibility);

        textView.setOnLinkClickListener(new OnLinkClickListener() {
            @Override
            public boolean onLinkClick(String link) {
                if (textLinkListener != null) {
                    return textLinkListener.onLinkLongClick(ChatEventMsgView.this, link);
                }

                return false;
            }
        });

        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (msgClickListener != null) {
                    msgClickListener.onAvatarClick(ChatEventMsgView.this);
                }
            }
        });

        textView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (msgLongClickListener != null) {
                    msgLongClickListener.onMsgLongClick(ChatEventMsgView.this);
                }
                // False leaves the long press unconsumed, so the tap listener may fire as well.
                return false;
            }
        });

    }

    /**
     * Style has no effect on initView here. The rebuild re-inflates the layout and rewires the
     * listeners, and the text stays empty until setMessage runs again.
     */
    public void setStyle(int mStyle) {
        if (mStyle == 0 || mStyle == 4) {
            this.style = mStyle;
            removeAllViewsInLayout();
            initView();
        }
    }

    /**
     * 设置文本链接点击监听器
     * @param listener 监听器
     */
    public void setOnTextLinkClickListener(ChatMsgLinkLongClickListener listener) {
        textLinkListener = listener;
    }

    /**
     * 设置消息元素, 必须设置
     *
     * @param msgInfo 消息元素,
     */
    public void setMessage(ChatMsgInfo msgInfo) {
        // A null message is ignored. Any non-null message must carry a ChatKitEventInfo payload,
        // because bindMessage casts it.
        if (msgInfo != null) {
            this.message = msgInfo;
            bindMessage();
        }
    }
}

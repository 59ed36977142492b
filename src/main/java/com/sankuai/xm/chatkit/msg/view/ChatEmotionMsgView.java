/*
 * Shows a sticker message from an EmotionMsgInfo payload: its icon drawable when one is present,
 * otherwise its name as text. setEmotionDrawable lets a caller supply the drawable later; it
 * writes it into the payload and redisplays. setMessage runs the base time, data and status steps
 * before the sticker itself. initView sets no background of its own, unlike the calendar and file
 * bubbles.
 */
package com.sankuai.xm.chatkit.msg.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import unnamed.ChatLayoutIds;
import unnamed.ChatMsgInfo;
import unnamed.ChatViewIds;
import unnamed.EmotionMsgInfo;

public class ChatEmotionMsgView extends BaseChatMsgView<BaseConfig> {
    public ImageView emotionView = null;
    public TextView defaultView = null;

    public ChatEmotionMsgView(Context context) {
        this(context, null);
    }

    public ChatEmotionMsgView(Context context, int style) {
        super(context);
        this.style = style;
        initView();
    }

    public ChatEmotionMsgView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatEmotionMsgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * bindEmotion comes after the base steps, and it is also callable on its own when only the
     * drawable changes.
     */
    private void bindMessage() {
        bindTime();
        bindData();
        updateSendStatus();
        bindEmotion();
    }

    /**
     * After an EmotionMsgInfo is bound, exactly one of the two views is visible. Other payloads leave
     * both unchanged.
     */
    private void bindEmotion() {
        if (message != null && message.payload instanceof EmotionMsgInfo) {
            EmotionMsgInfo pi = (EmotionMsgInfo)message.payload;

            // A null icon is the only trigger for the text fallback; any drawable, even an empty
            // one, takes the image branch.
            if (pi.icon == null) {
                defaultView.setVisibility(VISIBLE);
                emotionView.setVisibility(GONE);
                defaultView.setText(pi.name);
            } else {
                defaultView.setVisibility(GONE);
                emotionView.setVisibility(VISIBLE);
                emotionView.setImageDrawable(pi.icon);
            }
        }
    }

    /**
     * Stores the drawable in the payload so a later rebind of the same message keeps it. Null
     * falls back to the name text. Without an EmotionMsgInfo payload it only rebinds.
     */
    public void setEmotionDrawable(Drawable drawable) {

        if (message != null && message.payload instanceof EmotionMsgInfo) {
            EmotionMsgInfo pi = (EmotionMsgInfo)message.payload;
            pi.icon = drawable;
        }

        bindEmotion();
    }

    private void initView() {
        super.initViews();

        LayoutInflater.from(context).inflate(ChatLayoutIds.xmui_chatmsg_emotion_content, contentLayout);

        setContentPaddings(false);

        emotionView = (ImageView)contentLayout.findViewById(ChatViewIds.xmui_iv_chat_emotion);
        defaultView = (TextView)contentLayout.findViewById(ChatViewIds.xmui_tv_chat_emotion_default);

        contentLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (msgClickListener != null) {
                    msgClickListener.onAvatarClick(ChatEmotionMsgView.this);
                }
            }
        });

        contentLayout.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (msgLongClickListener != null) {
                    msgLongClickListener.onMsgLongClick(ChatEmotionMsgView.this);
                }
                // Returning false lets the tap listener also fire when a long press ends.
                return false;
            }
        });
    }

    /**
     * Only 0 and 4 rebuild the views. The fresh image and text views stay blank until setMessage
     * binds again.
     */
    public void setStyle(int mStyle) {
        if (mStyle == 0 || mStyle == 4) {
            this.style = mStyle;
            removeAllViewsInLayout();
            initView();
        }
    }

    public void setMessage(ChatMsgInfo msgInfo) {
        // A null message is ignored, so the last bound sticker stays on screen.
        if (msgInfo != null) {
            this.message = msgInfo;
            bindMessage();
        }
    }
}

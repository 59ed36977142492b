/*
 * Shows a file bubble from a FileInfo payload: the url in the name view and the size formatted by
 * FileSizeFormatter in the size view, with a left background for style 0 and a right one
 * otherwise. setFileSize lets a caller overwrite the size text later without touching the payload,
 * so the next setMessage shows the formatted size again. Taps and long presses on the bubble go to
 * the base message listeners.
 */
package com.sankuai.xm.chatkit.msg.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import unnamed.ChatDrawableIds;
import unnamed.ChatLayoutIds;
import unnamed.ChatMsgInfo;
import unnamed.ChatViewIds;
import unnamed.FileInfo;
import unnamed.FileSizeFormatter;

public class ChatFileMsgView extends BaseChatMsgView<BaseConfig> {
    public TextView fileNameView = null;
    public ImageView fileIconView = null;
    public TextView fileSizeView = null;

    public ChatFileMsgView(Context context) {
        this(context, null);
    }

    public ChatFileMsgView(Context context, int style) {
        super(context);
        this.style = style;
        initView();
    }

    public ChatFileMsgView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatFileMsgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void bindMessage() {
        bindTime();
        bindData();
        updateSendStatus();

        // Any payload other than FileInfo leaves the name and size text from the previous bind.
        if (message != null && message.payload instanceof FileInfo) {
            FileInfo fileInfo = (FileInfo)message.payload;

            // The name row shows the url field as it is.
            fileNameView.setText(fileInfo.url);

            String sizeStr = FileSizeFormatter.format(fileInfo.size);
            fileSizeView.setText(sizeStr);
        }
    }

    /**
     * 视图初始化
     */
    private void initView() {
        super.initViews();

        LayoutInflater.from(context).inflate(ChatLayoutIds.xmui_chatmsg_file_content, contentLayout);

        // Only style 0 picks the left background; every other value, 4 included, picks the right
        // one.
        switch (style) {
            case 0:
                contentLayout.setBackgroundResource(ChatDrawableIds.xmui_selector_chat_file_msg_bg_left);
                break;

            default:
                contentLayout.setBackgroundResource(ChatDrawableIds.xmui_selector_chat_file_msg_bg_right);
                break;
        }

        setContentPaddings(false);

        fileNameView = (TextView)contentLayout.findViewById(ChatViewIds.xmui_tv_chat_file_name);
        fileSizeView = (TextView)contentLayout.findViewById(ChatViewIds.xmui_tv_chat_file_size);
        fileIconView = (ImageView)contentLayout.findViewById(ChatViewIds.xmui_iv_chat_file_pic);

        contentLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (msgClickListener != null) {
                    msgClickListener.onAvatarClick(ChatFileMsgView.this);
                }
            }
        });

        contentLayout.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (msgLongClickListener != null) {
                    msgLongClickListener.onMsgLongClick(ChatFileMsgView.this);
                }
                // False leaves the long press unconsumed, so the tap listener also fires on
                // release.
                return false;
            }
        });
    }

    /**
     * 设置Style
     *
     * @param mStyle 左右气泡
     */
    public void setStyle(int mStyle) {
        // Only 0 and 4 rebuild the views, which then stay empty until setMessage binds again.
        if (mStyle == 0 || mStyle == 4) {
            this.style = mStyle;
            removeAllViewsInLayout();
            initView();
        }
    }

    public void setFileSize(String fileSize) {
        // Null or empty text is ignored, so a blank value never wipes the formatted size.
        if (!TextUtils.isEmpty(fileSize) && fileSizeView != null) {
            fileSizeView.setText(fileSize);
        }
    }

    /**
     * 设置消息元素, 必须设置
     *
     * @param msgInfo 消息元素,
     */
    public void setMessage(ChatMsgInfo msgInfo) {
        // A null message is ignored, keeping the file that is already shown.
        if (msgInfo != null) {
            this.message = msgInfo;
            bindMessage();
        }
    }
}

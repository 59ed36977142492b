/*
 * Shows a long text message as a shortened description, a count of hidden characters and an
 * underlined prompt to view the whole text. The content comes from a JSON string in the message's
 * extra field, not from the payload, which only has to be a LongTextInfo. initView runs once from
 * the constructors: it inflates the content into contentLayout, chooses the background from the
 * inherited style and wires tap and long press to the inherited listeners. setMessage then fills
 * the views through bindView.
 */
package com.sankuai.xm.chatkit.msg.view;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sankuai.xm.chatkit.widget.LinkTextView;

import org.json.JSONObject;

import unnamed.AppLogger;
import unnamed.ChatDrawableIds;
import unnamed.ChatLayoutIds;
import unnamed.ChatViewIds;
import unnamed.LongTextInfo;
import unnamed.ChatMsgInfo;

public class ChatLongTextMsgView extends BaseChatMsgView<BaseConfig> {
    public LinkTextView describeText = null;//描述
    public TextView moreText = null;//更多
    public TextView linkText = null;//链接

    public ChatLongTextMsgView(Context context) {
        this(context, null);
    }

    public ChatLongTextMsgView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatLongTextMsgView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void bindView() {
        bindTime();
        bindData();
        updateSendStatus();

        // Nothing below runs unless the payload is a LongTextInfo and extra is non-empty. In every
        // other case the three text views keep whatever they showed before.
        if (message != null && message.payload instanceof LongTextInfo) {
            if (!TextUtils.isEmpty(message.extra)) {
                try {
                    JSONObject json = new JSONObject(message.extra);
                    // Only a "style" value equal to "text" fills the views. A non-string style
                    // makes the cast throw, and the catch logs it; invalid JSON is logged the same
                    // way.
                    if (json.has("style") && ((String) json.get("style")).equals("text")) {
                        if (json.has("description")) {
                            describeText.setText((String) json.get("description"));
                        }
                        if (json.has("length")) {
                            // For a length of 120 the line reads 还有120个字没有显示. Without a length key
                            // the previous text stays.
                            moreText.setText("还有" + json.get("length") + "个字没有显示");
                        }
                        // The prompt is underlined by wrapping it in <u> and parsing it as HTML.
                        linkText.setText(Html.fromHtml("<u>点击查看全部内容</u>"));
                    }
                } catch (Exception ex) {
                    AppLogger.logError("ChatLongTextMsgView.dealView,parse message.extension ex,ex=" + ex.toString());
                }
            }
        }
    }

    private void initView() {
        super.initViews();
        LayoutInflater.from(context).inflate(ChatLayoutIds.xmui_chat_long_text_content, this.contentLayout);
        // No constructor here takes a style, so this uses whatever the inherited field holds when
        // the constructor runs. 0 gives the left background, anything else the right one.
        switch (style) {
            case 0:
                contentLayout.setBackgroundResource(ChatDrawableIds.xmui_selector_chat_long_text_msg_bg_left);
                break;
            default:
                contentLayout.setBackgroundResource(ChatDrawableIds.xmui_selector_chat_long_text_msg_bg_right);
                break;
        }

        setContentPaddings(false);
        describeText = (LinkTextView) contentLayout.findViewById(ChatViewIds.xmui_tv_chat_long_text_describe);
        moreText = (TextView) contentLayout.findViewById(ChatViewIds.xmui_tv_chat_long_text_more);
        linkText = (TextView) contentLayout.findViewById(ChatViewIds.xmui_tv_chat_long_text_link);
        contentLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (msgClickListener != null) {
                    // A tap is reported as onAvatarClick with this view.
                    msgClickListener.onAvatarClick(ChatLongTextMsgView.this);
                }
            }
        });
        contentLayout.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (msgLongClickListener != null)
                    msgLongClickListener.onMsgLongClick(ChatLongTextMsgView.this);
                // Returning false leaves the long press unconsumed, so a tap may still follow on
                // release.
                return false;
            }
        });
    }

    public void setText(CharSequence text) {
        // Empty text is ignored, as is any call made before describeText has been looked up.
        if (!TextUtils.isEmpty(text) && describeText != null) {
            describeText.setText(text);
        }
    }

    @Override
    public void setMessage(ChatMsgInfo messageInfo) {
        if (messageInfo != null) {
            this.message = messageInfo;
            bindView();
        }
    }

}

/*
 * Shows a text message in a left or right bubble whose links can be tapped or long-pressed.
 * initView builds the base views, inflates the text content into contentLayout and picks
 * background, padding and text colour by style. It also wires four listeners: link taps and link
 * long-presses go to the two listener fields, the text view's own long press is swallowed, and the
 * bubble forwards taps and long-presses to the shared message listeners. setMessage triggers
 * refreshContent, which binds time, data and send status and then passes the payload text through
 * setLinkText. setStyle rebuilds the whole view for style 0 or 4.
 */
package com.sankuai.xm.chatkit.msg.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.sankuai.xm.chatkit.widget.LinkTextView;
import com.sankuai.xm.chatkit.widget.OnLinkLongClickListener;
import com.sankuai.xm.chatkit.widget.OnLinkClickListener;

import unnamed.ChatDrawableIds;
import unnamed.ChatKitTextInfo;
import unnamed.ChatLayoutIds;
import unnamed.ChatMsgInfo;
import unnamed.ChatViewIds;
import unnamed.PanelProcessorChain;
import unnamed.XmuiColorIds;
import unnamed.XmuiDimens;

/**
 * 文本消息视图。
 */
public class ChatTextMsgView extends BaseChatMsgView<ExtraConfig> {

	/**
	 * Receives plain link taps, which are forwarded through onTextLongClick; stays null until
	 * setOnTextLinkClickListener is called.
	 */
	ChatMsgTextLongClickListener linkClickListener;
	ChatMsgObjectLongClickListener linkLongClickListener;

	private LinkTextView linkTextView;

	public ChatTextMsgView(Context context, int style) {
		super(context);
		this.style = style;
		initView();
	}

	public ChatTextMsgView(Context context) {
		this(context, null);
	}

	public ChatTextMsgView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ChatTextMsgView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	/**
	 * A null message is ignored and nothing is redrawn.
	 */
	public void setMessage(ChatMsgInfo chatMsgInfo) {
		if (chatMsgInfo != null) {
			this.message = chatMsgInfo;
			refreshContent();
		}
	}

	/**
	 * 刷新内容
	 */
	private void refreshContent() {
		bindTime(); // 更新时间
		bindData();
		updateSendStatus();

		// The payload must be a ChatKitTextInfo, or this cast throws ClassCastException.
		ChatKitTextInfo txtInfo = (ChatKitTextInfo) message.payload;
		setLinkText(txtInfo.text);
	}

	/**
	 * 传入自定义扩展配置时，替换UI
	 */
	public void setLinkText(CharSequence text) {
		// With an extra processor chain in the custom config, the text is rewritten by that chain;
		// without a config or chain, it is shown as given.
		PanelProcessorChain extra = getCustomizingConfig() != null ? getCustomizingConfig().getExtra() : null;
		if (extra != null) {
			// Style 0 (the left bubble) passes the incoming link colour and any other style passes
			// the outgoing one, before the panel is made visible and the text processed.
			if (style == 0) {
				extra.setPanelHeight(getResources().getColor(XmuiColorIds.xmui_in_link_message_color));
			} else {
				extra.setPanelHeight(getResources().getColor(XmuiColorIds.xmui_out_link_message_color));
			}
			extra.setPanelVisible(true);
			linkTextView.setText(extra.process(text));
		} else {
			linkTextView.setText(text);
		}
	}

	private void initView() {
		// Must run first, because the text layout is inflated into contentLayout and the padding
		// and background below are applied to it.
		super.initViews();
		LayoutInflater.from(context).inflate(ChatLayoutIds.xmui_chatmsg_text_content, contentLayout);

		int padding = getResources().getDimensionPixelOffset(XmuiDimens.xmui_chat_msg_content_padding);
		int paddingThin = getResources().getDimensionPixelOffset(XmuiDimens.xmui_chat_msg_content_padding_corner);
		int paddingTB = getResources().getDimensionPixelOffset(XmuiDimens.xmui_chat_msg_text_padding_top);
		// Only style 0 gets the left bubble with the thin padding on the left and black text;
		// every other style, including 4, gets the right bubble with the thin padding on the right
		// and white text.
		switch (style) {
		case 0: // 左侧样式
			contentLayout.setBackgroundResource(ChatDrawableIds.xmui_selector_chat_text_msg_bg_left);
			contentLayout.setPadding(paddingThin, paddingTB, padding, paddingTB);
			linkTextView = (LinkTextView) contentLayout.findViewById(ChatViewIds.xmui_tv_chat_txt_msg);
			linkTextView.setTextColor(getResources().getColor(XmuiColorIds.xmui_text_color_black));

			break;
		default:
			contentLayout.setBackgroundResource(ChatDrawableIds.xmui_selector_chat_text_msg_bg_right);
			contentLayout.setPadding(padding, paddingTB, paddingThin, paddingTB);
			linkTextView = (LinkTextView) contentLayout.findViewById(ChatViewIds.xmui_tv_chat_txt_msg);
			linkTextView.setTextColor(getResources().getColor(XmuiColorIds.xmui_text_color_white));
			break;
		}

		linkTextView.setOnLinkClickListener(new OnLinkClickListener() {
			@Override
			public boolean onLinkClick(String s) {
				// Returns false when no listener is set; otherwise the listener's answer is passed
				// back to LinkTextView.
				return linkClickListener != null ? linkClickListener.onTextLongClick(ChatTextMsgView.this, s) : false;
			}
		});

		linkTextView.setOnLongLinkClickListener(new OnLinkLongClickListener() {
			@Override
			public boolean onLinkLongClick(Object textLink) {
				return linkLongClickListener != null ? linkLongClickListener.onObjectLongClick(ChatTextMsgView.this, textLink) : false;
			}
		});

		// LinkTextView自身的长按直接消费，不做处理
		linkTextView.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});

		// A tap on the bubble is reported through onAvatarClick with this whole view.
		contentLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (msgClickListener != null) {
					msgClickListener.onAvatarClick(ChatTextMsgView.this);
				}
			}
		});

		contentLayout.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (msgLongClickListener != null) {
					msgLongClickListener.onMsgLongClick(ChatTextMsgView.this);
				}

				// Returning false leaves the long press unconsumed, so a click may still follow
				// when the finger lifts.
				return false;
			}
		});
	}

	public void setStyle(int style) {
		// Values other than 0 and 4 are ignored. removeAllViewsInLayout clears the children
		// without requesting a layout pass, and initView then rebuilds everything for the new
		// style.
		if (   style == 0
			|| style == 4) {
			this.style = style;
			removeAllViewsInLayout();
			initView();
		}
	}

	public void setOnTextLinkClickListener(ChatMsgTextLongClickListener listener) {
		linkClickListener = listener;
	}

	public void setOnTextLinkLongClickListener(ChatMsgObjectLongClickListener listener) {
		linkLongClickListener = listener;
	}
}

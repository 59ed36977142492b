/*
 * Shows a contact-card message with a rounded portrait and a nickname. initView builds the base
 * views, inflates the card content, picks the left or right background, applies the portrait
 * rounding from rectRadius and wires tap and long-press forwarding. setMessage triggers
 * refreshContent, which binds time, data and send status and then updateViews. updateViews takes
 * the nickname from the payload and falls back to a default portrait when portraitUrl is empty.
 * setRectRadius also reshapes a portrait that already exists.
 */
package com.sankuai.xm.chatkit.msg.view;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

import unnamed.ChatDrawableIds;
import unnamed.ChatKitVCardInfo;
import unnamed.ChatLayoutIds;
import unnamed.ChatMsgInfo;
import unnamed.ChatViewIds;

/**
 * 名片消息视图。
 */
public class ChatVCardMsgView extends BaseChatMsgView<BaseConfig> {
	/**
	 * Both start empty. Only nickName is assigned in this class, from the payload in updateViews.
	 */
	private String nickName = "";
	private String portraitUrl = "";

	public SimpleDraweeView portraitView = null;
	public TextView nickView = null;

	public ChatVCardMsgView(Context context, int style) {
		super(context);
		this.style = style;
		initView();
	}

	public ChatVCardMsgView(Context context) {
		this(context, null);
	}

	public ChatVCardMsgView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ChatVCardMsgView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	/**
	 * A null message is ignored and the previous card stays displayed.
	 */
	public void setMessage(ChatMsgInfo chatMsgInfo) {
		if (chatMsgInfo != null) {
			this.message = chatMsgInfo;
			refreshContent();
		}
	}

	private void refreshContent() {
		bindTime(); 		// 更新时间
		bindData();
		updateSendStatus();
		updateViews();
	}

	private void initView() {
		super.initViews();
		// The card layout is inflated into contentLayout, which super.initViews has just prepared.
		LayoutInflater.from(context).inflate(ChatLayoutIds.xmui_chatmsg_vcard_content, contentLayout);

		// Only style 0 uses the left background; any other value, including 4, uses the right one.
		switch (style) {
		case 0: // 左侧样式
			contentLayout.setBackgroundResource(ChatDrawableIds.xmui_selector_chat_vcard_msg_bg_left);
			break;
		default:
			contentLayout.setBackgroundResource(ChatDrawableIds.xmui_selector_chat_vcard_msg_bg_right);
			break;
		}

		setContentPaddings(false);
		portraitView = (SimpleDraweeView) contentLayout.findViewById(ChatViewIds
				.xmui_img_chat_vcard_content_portrait);
		// A radius of exactly 90 gives a circular crop; any other value rounds the corners by that
		// radius.
		if (rectRadius == 90f) {
			RoundingParams ronudingParams = RoundingParams.asCircle();
			portraitView.getHierarchy().setRoundingParams(ronudingParams);
		} else {
			RoundingParams ronudingParams = RoundingParams.fromCornersRadius(rectRadius);
			portraitView.getHierarchy().setRoundingParams(ronudingParams);
		}
		nickView = (TextView) contentLayout.findViewById(ChatViewIds.xmui_tv_chat_vcard_content_nick);
		contentLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (msgClickListener != null) {
					msgClickListener.onAvatarClick(ChatVCardMsgView.this);
				}
			}
		});

		contentLayout.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (msgLongClickListener != null) {
					msgLongClickListener.onMsgLongClick(ChatVCardMsgView.this);
				}

				return false;
			}
		});
	}

	/**
	 * Only 0 and 4 are accepted. The children are cleared without a layout request and rebuilt by
	 * initView.
	 */
	public void setStyle(int style) {
		if (   style == 0
				|| style == 4) {
			this.style = style;
			removeAllViewsInLayout();
			initView();
		}
	}

	/**
	 * Before initView has assigned portraitView, only the stored radius changes. Afterwards, the
	 * portrait's existing rounding parameters get the new corner radius and are set again so the
	 * drawee hierarchy applies them.
	 */
	@Override
	public void setRectRadius(float radius) {
		super.setRectRadius(radius);
		if (portraitView != null) {
			RoundingParams ronudingParams = portraitView.getHierarchy().getRoundingParams();
			ronudingParams.setCornersRadius(rectRadius);
			portraitView.getHierarchy().setRoundingParams(ronudingParams);
		}
	}

	private void updateViews() {
		// The card's name comes in the payload's path; its url holds the account, not a portrait.
		if (message.payload instanceof ChatKitVCardInfo) {
			nickName = ((ChatKitVCardInfo) message.payload).path;
		}
		if (!TextUtils.isEmpty(portraitUrl)) {
			portraitView.setImageURI(Uri.parse(portraitUrl));
		} else {
			portraitView.setImageURI(Uri.parse("res:///" + ChatDrawableIds.xmui_default_portrait));
		}
		if (!TextUtils.isEmpty(nickName)) {
			nickView.setText(nickName);
		} else {
			nickView.setText("");
		}
	}
}

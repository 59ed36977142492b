/*
 * Renders a voice message bubble on top of the base chat message view. By style it inflates a left
 * or right layout, binds time, status and duration from the message, and sizes the bubble from the
 * duration. While playing it swaps the icon between a frame animation and a still frame. The
 * playing flag and the icon's tag tie startPlaying to stopPlaying: the running AnimationDrawable
 * is stored on the tag so the stop call can reach it. Playback in any style other than 4 writes
 * message.status, so a message must be set first.
 */
package com.sankuai.xm.chatkit.msg.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import unnamed.ChatDrawableIds;
import unnamed.ChatLayoutIds;
import unnamed.ChatMsgInfo;
import unnamed.ChatViewIds;
import unnamed.FileSizeFormatter;
import unnamed.ChatKitVoiceInfo;
import unnamed.XmuiDimens;

public class ChatVoiceMsgView extends BaseChatMsgView<VoiceConfig> {

	public ImageView voiceIcon = null;// 播放动画的图片
	public TextView durationText = null;// 显示语音的时长
	public ImageView unreadIcon = null;// 对方未读图标
	public RelativeLayout voiceContentLayout = null;
	/**
	 * True between startPlaying and stopPlaying; both check it, so repeated calls do nothing.
	 */
	public boolean playing = false;
	public ChatVoiceMsgView(Context context, int style) {
		super(context);
		// Style must be set before initVoiceViews, which chooses the layout from it.
		this.style = style;
		initVoiceViews();
	}

	public ChatVoiceMsgView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initVoiceViews();
	}

	public ChatVoiceMsgView(Context context) {
		// Chains through the two-argument constructor to the three-argument one, which runs
		// initVoiceViews.
		this(context, null);
	}

	public ChatVoiceMsgView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	/**
	 * 刷新UI
	 */
	private void refreshLayout() {
		// updateSendStatus reads message.status to decide the unread icon, so it needs the message
		// bound by setMessage.
		bindTime();
		bindData();
		updateSendStatus();
		// The double width is truncated to whole pixels when stored in the content layout's
		// params.
		voiceContentLayout.getLayoutParams().width = (int) getVoiceWidth();
		// The flags value of the payload is the duration. The cast throws if the payload is not a
		// ChatKitVoiceInfo.
		durationText.setText(formatDuration(((ChatKitVoiceInfo) message.payload).flags));// 显示时长
	}
	/**
	 * Minutes get one quote and seconds two: 45 gives 45'', 120 gives 2', 75 gives 1'15''. Zero
	 * and every negative value take the first branch.
	 */
	public String formatDuration(short duration) {
		String seconds = "";
		if (duration / 60 <= 0) {
			seconds = (int) duration + "''";
		} else if (duration % 60 == 0) {
			seconds = duration / 60 + "'";
		} else {
			seconds = duration / 60 + "'" + duration % 60 + "''";
		}
		return seconds;
	}
	private void initVoiceViews() {
		super.initViews();
		// Style 0 inflates the left layout; every other style, including 4, inflates the right
		// one.
		switch (style) {
		case 0:
			LayoutInflater.from(context).inflate(
					ChatLayoutIds.xmui_chatmsg_voice_left, contentLayout);
			break;
		default:
			LayoutInflater.from(context).inflate(
					ChatLayoutIds.xmui_chatmsg_voice_right, contentLayout);
			break;
		}
		contentLayout.setPadding(0, 0, 0, 0);
		voiceContentLayout = (RelativeLayout) contentLayout
				.findViewById(ChatViewIds.xmui_rl_chat_msg_voice_content);
		voiceIcon = (ImageView) contentLayout
				.findViewById(ChatViewIds.xmui_img_chat_msg_voice);
		durationText = (TextView) contentLayout
				.findViewById(ChatViewIds.xmui_tv_chat_voice_dur);
		unreadIcon = (ImageView) contentLayout
				.findViewById(ChatViewIds.xmui_iv_chat_voice_unread);
		contentLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (msgClickListener != null) {
					msgClickListener.onAvatarClick(ChatVoiceMsgView.this);
				}
			}
		});
		// The long-press listener is given this whole view, not the pressed child.
		contentLayout.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				if (msgLongClickListener != null) {
					msgLongClickListener.onMsgLongClick(ChatVoiceMsgView.this);
				}

				// Returning false leaves the long press unconsumed, so Android may also deliver a
				// click on release.
				return false;
			}
		});
	}

	public void setStyle(int style) {
		// Only styles 0 and 4 are accepted; any other value is ignored and the current views stay.
		if (style == 0
				|| style == 4) {
			this.style = style;
			// Clears this view's children before initVoiceViews rebuilds and inflates them again.
			removeAllViewsInLayout();
			initVoiceViews();
		}
	}

	@Override
	public void setSendStatus(int status) {
		// Without a message the new status is dropped, not kept for later.
		if (message != null) {
			message.status = status;
			updateSendStatus();
		}
	}

	@Override
	protected void updateSendStatus() {
		super.updateSendStatus();
		// Only style 0 shows the unread mark: it is visible for any status other than 3, the value
		// startPlaying writes.
		if (style == 0) {
			if (message.status != 3) {
				unreadIcon.setVisibility(View.VISIBLE);
			} else {
				unreadIcon.setVisibility(View.GONE);
			}
		}
	}

	public void setMessage(ChatMsgInfo message) {
		// A null message is ignored, and the previous message and views stay bound.
		if (message != null) {
			this.message = message;
			refreshLayout();
		}
	}

	public void startPlaying() {
		if (!playing) {
			// Style 4 uses the right animation. Other styles use the left one and mark the message
			// with status 3, which keeps the unread icon hidden on later status refreshes.
			if (style == 4) {
				voiceIcon
						.setImageResource(ChatDrawableIds.xmui_selector_chat_voice_anim_right);
			} else {
				voiceIcon
						.setImageResource(ChatDrawableIds.xmui_selector_chat_voice_anim_left);
				unreadIcon.setVisibility(View.GONE);
				message.status = 3;
			}
			// The drawable resource must resolve to an AnimationDrawable, or this cast throws
			// ClassCastException.
			AnimationDrawable frameAnimation = (AnimationDrawable) voiceIcon
					.getDrawable();
			frameAnimation.start();
			voiceIcon.setTag(frameAnimation);
			playing = true;
		}
	}

	public void stopPlaying() {
		if (playing) {
			((AnimationDrawable) voiceIcon.getTag()).stop();
			if (style == 4) {
				voiceIcon
						.setImageResource(ChatDrawableIds.xmui_chat_voice_playing_right_f3);
			} else {
				voiceIcon
						.setImageResource(ChatDrawableIds.xmui_chat_voice_playing_left_f3);
			}
			playing = false;
		}
	}
	private double getVoiceWidth() {
		// A width calculator from the customizing config overrides the duration-based rule.
		if (getCustomizingConfig() != null && getCustomizingConfig().getWidthCalculator() != null) {
			return getCustomizingConfig().getWidthCalculator().calculateWidth(this);
		} else if (message != null && message.payload instanceof ChatKitVoiceInfo) {
			int duration = ((ChatKitVoiceInfo) message.payload).flags;

			int minWidth = FileSizeFormatter.getDensity(context) < 2.0F ? (int) FileSizeFormatter.convertDimension(context,
					getResources().getDimensionPixelSize(XmuiDimens.xmui_voice_width_low_density)):
					(int) FileSizeFormatter.convertDimension(context, getResources().getDimensionPixelSize(XmuiDimens.xmui_voice_width_high_density));
			// The extra width tops out at half the screen width in pixels.
			int maxWidth = (int) (0.5f * (getResources().getDisplayMetrics().widthPixels));

			// Width grows linearly between 10 and 60 seconds. On a 1080 px screen, maxWidth is
			// 540, and 35 s gives minWidth + 540 × 25/50 = minWidth + 270. Under 10 s gives
			// minWidth; 60 s and over gives minWidth + 540.
			if (duration < 10) {
				return minWidth;
			} else if (duration >= 60) {
				return minWidth + maxWidth;
			} else {
				return minWidth + maxWidth * ((duration - 10) / 50.0);
			}
		} else {
			// Without a voice payload, the low-density dimension is used whatever the screen
			// density.
			return (int) FileSizeFormatter.convertDimension(context, getResources().getDimensionPixelSize(XmuiDimens.xmui_voice_width_low_density));
		}
	}
}

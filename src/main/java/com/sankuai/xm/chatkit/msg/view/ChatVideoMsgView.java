/*
 * Shows a video message as either an inline playing surface or a cover screenshot with size,
 * duration and a play icon or download progress. initView inflates the content into contentLayout,
 * finds all child views and wires tap and long-press forwarding. setMessage triggers
 * refreshContent, and updateMediaState chooses a layout from which local files exist. setProgress,
 * startPlayback and pausePlayback change that layout later, and the stored progress field keeps
 * updateMediaState and setProgress consistent about whether the progress bar or the play icon is
 * shown.
 */
package com.sankuai.xm.chatkit.msg.view;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.sankuai.xm.chatkit.widget.ChatVideoView;
import com.sankuai.xm.chatkit.widget.RoundProgressBar;
import com.sankuai.xm.chatkit.widget.RoundRelativeLayout;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import unnamed.ChatDrawableIds;
import unnamed.ChatKitVideoInfo;
import unnamed.ChatLayoutIds;
import unnamed.ChatMsgInfo;
import unnamed.ChatViewIds;

/**
 * 视频消息视图。
 */
public class ChatVideoMsgView extends BaseChatMsgView<IndexConfig> {
	public RelativeLayout bottomBar;//整个播放视频bar
	public TextView durationView = null;//视频时长
	public TextView sizeView = null;//播放视频大小
	public SimpleDraweeView screenshotView = null;//展示视频封面
	public RoundRelativeLayout screenshotContainer = null;//展示视频封面的外部布局
	public RoundRelativeLayout surfaceContainer = null;//视频外部布局
	public ChatVideoView videoView = null;
	public SimpleDraweeView videoCoverView = null;
	public ImageView playIconView = null;
	public RoundProgressBar progressBar = null;

	/**
	 * -1 means no progress to show. Any value of 0 or more makes the progress bar replace the play
	 * icon, both here and in updateMediaState.
	 */
	private int progress = -1;

	public ChatVideoMsgView(Context context, int style) {
		super(context);
		this.style = style;
        this.initView();
	}

	public ChatVideoMsgView(Context context) {
		this(context, null);
	}

	public ChatVideoMsgView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ChatVideoMsgView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	/**
	 * A null message is ignored, so a previous video stays displayed.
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
		bindTime(); 			// 更新时间
		bindData();
		updateSendStatus();
		updateMediaState();
	}

	/**
	 * 刷新状态
	 */
	private void updateMediaState() {
		// Any payload other than ChatKitVideoInfo leaves the views untouched.
		if (message == null || !(message.payload instanceof ChatKitVideoInfo)) {
			return;
		}
		ChatKitVideoInfo ldpVideoPayload = (ChatKitVideoInfo) message.payload;
		File sPicFile = new File(ldpVideoPayload.screenshotPath);
		File sVideoFile = new File(ldpVideoPayload.videoPath);
		// Once the local video file exists, the playing surface replaces the screenshot and the
		// video is loaded muted, with the local cover shown over it when that file exists too.
		if (sVideoFile.exists()) {
			screenshotContainer.setVisibility(View.GONE);
			surfaceContainer.setVisibility(View.VISIBLE);
			if (sPicFile.exists()) {
				Uri imageUri = Uri.parse("file://" + ldpVideoPayload.screenshotPath);
				videoCoverView.setImageURI(imageUri);
				videoCoverView.setVisibility(VISIBLE);//有封面则展示封面
			}
			videoView.setSilent(true);
			videoView.setVideoPath(sVideoFile.getAbsolutePath());
		} else if (!sPicFile.exists()) {
			sizeView.setText(formatSize(ldpVideoPayload.size));
			durationView.setText(formatDuration(ldpVideoPayload.duration));
			screenshotContainer.setVisibility(View.VISIBLE);
			surfaceContainer.setVisibility(View.GONE);
			// Decided from the stored progress, so a redraw keeps the progress bar visible during
			// a download that has already started.
			if(progress >= 0){
				progressBar.setVisibility(VISIBLE);
				playIconView.setVisibility(GONE);
			}else{
				progressBar.setVisibility(View.GONE);
				playIconView.setVisibility(View.VISIBLE);
			}
			
			if (!TextUtils.isEmpty(ldpVideoPayload.screenshotUrl)) {
				Uri imageURI = Uri.parse(ldpVideoPayload.screenshotUrl);
				videoCoverView.setImageURI(imageURI);//先显示下载封面，如果下载到本地了 以本地的封面加载
				screenshotView.setImageURI(imageURI);
			} else {
				videoCoverView.setImageURI(Uri.parse("res:///" + getEmptyCoverResid()));
				screenshotView.setImageURI(Uri.parse("res:///" + getEmptyCoverResid()));
			}
		} else {
			sizeView.setText(formatSize(ldpVideoPayload.size));
			durationView.setText(formatDuration(ldpVideoPayload.duration));
			screenshotContainer.setVisibility(View.VISIBLE);
			surfaceContainer.setVisibility(View.GONE);
			if(progress >= 0){
				progressBar.setVisibility(VISIBLE);
				playIconView.setVisibility(GONE);
			}else{
				progressBar.setVisibility(View.GONE);
				playIconView.setVisibility(View.VISIBLE);
			}
			
			Uri imageUri = Uri.parse("file://" + ldpVideoPayload.screenshotPath);
			screenshotView.setImageURI(imageUri);
			videoCoverView.setImageURI(imageUri);
			videoCoverView.setVisibility(VISIBLE);
		}
	}

	/**
	 * duration is read as milliseconds and the total number of whole seconds is printed. 5000 gives
	 * "05", trimmed to "5''"; 75000 gives "75''"; 0 gives "0''".
	 */
	public String formatDuration(int duration) {
		String durationString;
		DecimalFormat formatter = new DecimalFormat("00");
		// Integer division truncates to whole seconds; for example, 5999 becomes 5 and is printed
		// as "5''".
		durationString = formatter.format(duration / 1000);
		durationString = durationString.startsWith("0") ? durationString.substring(1) : durationString;
		durationString += "''";
		return durationString;
	}

	public String formatSize(int size) {
		String sizeString;
		// Sizes under 1024 print as bytes, for example 512 gives "512byte". From 1024*1024 upward,
		// whole megabytes are truncated, so 3500000 gives 3 and "3M".
		if (size < 1024) {
			sizeString = size + "byte";
		} else if (size < 1024 * 1024) {
			sizeString = new DecimalFormat("0.00").format(size / 1024.0F / 1024.0F) + "M";
		} else {
			int partPart = size / 1024 / 1024;
			sizeString = partPart + "M";
		}

		return sizeString;
	}

	private void initView() {
		super.initViews();
		LayoutInflater.from(context).inflate(ChatLayoutIds.xmui_chatmsg_video_content, contentLayout);

		switch (style) {
		case 0: // 左侧样式
			contentLayout.setBackgroundResource(ChatDrawableIds.xmui_selector_chat_video_msg_bg_left);
			break;
			
		default:
			contentLayout.setBackgroundResource(ChatDrawableIds.xmui_selector_chat_video_msg_bg_right);
			break;
		}
		
		// true is passed here, while the contact-card view passes false.
		setContentPaddings(true);
		screenshotView = (SimpleDraweeView) contentLayout.findViewById(ChatViewIds.xmui_iv_chat_video_screenshot);
		durationView = (TextView) contentLayout.findViewById(ChatViewIds.xmui_tv_chat_video_dur);
		sizeView = (TextView) contentLayout.findViewById(ChatViewIds.xmui_tv_chat_video_size);
		screenshotContainer = (RoundRelativeLayout) contentLayout.findViewById(ChatViewIds.xmui_rl_chat_video_screenshot);
		surfaceContainer = (RoundRelativeLayout) contentLayout.findViewById(ChatViewIds.xmui_rl_chat_video_surface);
		videoView = (ChatVideoView) contentLayout.findViewById(ChatViewIds.xmui_surface_chat_video);
		videoCoverView = (SimpleDraweeView) contentLayout.findViewById(ChatViewIds.xmui_surface_chat_video_img);
		progressBar = (RoundProgressBar) contentLayout.findViewById(ChatViewIds.progress_chat_video_download);
		playIconView = (ImageView) contentLayout.findViewById(ChatViewIds.xmui_iv_chat_video_icon);
		bottomBar = (RelativeLayout) contentLayout.findViewById(ChatViewIds.xmui_rl_chat_video_bottom_bar);

		// Links the cover view to the video view as its image.
		videoView.setImage(videoCoverView);
		videoView.setVisibility(VISIBLE);
		contentLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (msgClickListener != null) {
					msgClickListener.onAvatarClick(ChatVideoMsgView.this);
				}
			}
		});

		contentLayout.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (msgLongClickListener != null) {
					msgLongClickListener.onMsgLongClick(ChatVideoMsgView.this);
				}

				return false;
			}
		});
	}

	/**
	 * Styles other than 0 and 4 are ignored. The children are cleared without a layout request and
	 * rebuilt by initView.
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
	 * The value is stored first, so a later updateMediaState shows the same bar or icon. A
	 * negative value resets the bar to 0 and brings back the play icon and bottom bar; 0 or more
	 * hides both and shows the bar at that value.
	 */
	public void setProgress(int progress) {
		this.progress = progress;
		if(progressBar != null){
			if(progress >= 0){
				progressBar.setVisibility(VISIBLE);
				progressBar.setProgress(progress);
				playIconView.setVisibility(GONE);
				bottomBar.setVisibility(GONE);
			}else{
				progressBar.setVisibility(GONE);
				progressBar.setProgress(0);
				playIconView.setVisibility(VISIBLE);
				bottomBar.setVisibility(VISIBLE);
			}
		}
	}

	/**
	 * 开始播放视频
	 */
	public void startPlayback() {
		// Playback needs a ChatKitVideoInfo payload, the two views and an existing local video
		// file; otherwise the call does nothing.
		if (message == null || !(message.payload instanceof ChatKitVideoInfo)) {
			return;
		}
		final ChatKitVideoInfo pl = (ChatKitVideoInfo) message.payload;
		File file = new File(pl.videoPath);
		if (surfaceContainer == null || videoView == null || !file.exists()) {
			return;
		}
		// The path is set only when the video has no uri yet, so repeated calls start the loaded
		// video without reloading it.
		if (videoView.getVideoUri() == null) {
			videoView.setVideoPath(file.getAbsolutePath());
		}
		// If the surface is hidden, the screenshot is swapped out for it before starting, so the
		// video is visible while it plays.
		if (surfaceContainer.getVisibility() == View.VISIBLE) {
			videoView.start();
		} else {
			screenshotContainer.setVisibility(View.GONE);
			surfaceContainer.setVisibility(View.VISIBLE);
			videoView.start();
		}
	}

	public boolean isPlaying() {
		return videoView != null && videoView.isPlaying();
	}

	/**
	 * 暂停播放视频
	 */
	public void pausePlayback() {
		// Returns early for a missing or non-video message, or when the surface or video view is
		// null.
		if (this.message == null || !(this.message.payload instanceof ChatKitVideoInfo)
				|| surfaceContainer == null || videoView == null) {
			return;
		}
		final ChatKitVideoInfo urlVideoPayload = (ChatKitVideoInfo) this.message.payload;
		File file = new File(urlVideoPayload.videoPath);
		if (file.exists()) {
			if (surfaceContainer.getVisibility() == View.VISIBLE) {
				videoView.pause();
			} else {
				screenshotContainer.setVisibility(View.GONE);
				surfaceContainer.setVisibility(View.VISIBLE);
				videoView.pause();
			}
		} else {
			screenshotContainer.setVisibility(View.VISIBLE);
			surfaceContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * A configured index above 0 is used as the drawable id for an empty cover; 0, a negative
	 * index or no config falls back to the bundled placeholder.
	 */
	private int getEmptyCoverResid() {
		if (getCustomizingConfig() != null && getCustomizingConfig().getIndex() > 0) {
			return getCustomizingConfig().getIndex();
		} else {
			return ChatDrawableIds.xmui_img_no_exist;
		}
	}
}

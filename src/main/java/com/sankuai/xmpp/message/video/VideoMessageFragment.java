/*
 * Renders chat video messages and, on each bind, decides whether to play, auto-download or wait
 * for a tap, feeding download progress back into the list rows. Screenshots are fetched through a
 * DownloadClient that bindView creates lazily and onStop releases; videos are fetched through
 * FileDownloadManager, either at once on Wi-Fi or when the play icon is tapped. progressMap, keyed
 * by message UUID, is shared by startDownload, its listener callbacks, bindView and
 * updateVideoView, so a recycled row shows the current percentage and a download is not queued
 * twice. The static autoPlayPaused flag, set by pauseVideoViews and cleared by restoreVideoViews,
 * stops bindView from auto-playing videos that are already on disk.
 */
package com.sankuai.xmpp.message.video;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;

import com.sankuai.xm.chatkit.msg.view.ChatMsgAvatarClickListener;
import com.sankuai.xm.chatkit.msg.view.ChatMsgLongClickListener;
import com.sankuai.xm.chatkit.msg.view.ChatVideoMsgView;
import com.sankuai.xm.chatkit.msg.view.IndexConfig;
import com.sankuai.xmpp.PlayVideoActivity;
import com.sankuai.xmpp.R;
import com.sankuai.xmpp.SelectPeersActivity;
import com.sankuai.xmpp.download.DownloadListener;
import com.sankuai.xmpp.download.FileDownloadManager;
import com.sankuai.xmpp.download.DownloadRequest;
import com.sankuai.xmpp.message.MessageFragment;
import com.sankuai.xmpp.utils.DialogUtils;
import com.sankuai.xmpp.utils.DownloadCallback;
import com.sankuai.xmpp.utils.DownloadClient;
import com.sankuai.xmpp.utils.DownloadHub;
import com.sankuai.xmpp.utils.DxLog;
import com.sankuai.xmpp.utils.IntentUtils;
import com.sankuai.xmpp.utils.NetworkUtils;
import com.sankuai.xmpp.views.pulltorefresh.PullToRefreshListView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import unnamed.ChatKitVideoInfo;
import unnamed.ChatMessage;
import unnamed.ChatMsgInfo;
import unnamed.CallDirection;
import unnamed.VideoMessageBody;
import unnamed.IntentHandler;
import unnamed.DownloadResult;
import unnamed.ResultStatus;
import unnamed.DownloadFileRequest;
import unnamed.ChatSession;
import unnamed.MessageState;
import unnamed.StoragePaths;
import unnamed.VideoBody;
import unnamed.ViewFactory;

public class VideoMessageFragment extends MessageFragment implements ViewFactory, IntentHandler,
        ChatMsgAvatarClickListener, ChatMsgLongClickListener, DownloadCallback {

    /**
     * Percent done (0 to 100) of each video download in flight, keyed by message UUID. An entry
     * exists from startDownload until onComplete or onFailed, and bindView treats its presence as
     * "already downloading".
     */
    Map<String, Integer> progressMap = new HashMap<String, Integer>();
    /**
     * Static, so its value is shared by every instance of this fragment; bindView reads it before
     * calling startPlayback on an already-downloaded video.
     */
    public static boolean autoPlayPaused = false;

    /**
     * Used only for screenshot downloads; created on first need in bindView and set back to null
     * in onStop so the next bind obtains a fresh client.
     */
    private DownloadClient downloadManager;

    /**
     * The dialog items come from one of two string arrays, chosen by whether the message is in the
     * failed state, and the switch below acts by index, so entry order in those arrays must match
     * the cases.
     */
    @Override
    protected void handleMessageLongPress(final ChatMessage chatMessage) {
        if (chatMessage != null) {
            final boolean fail = chatMessage.getState() == MessageState.STATE_FAIL;
            getDirection(chatMessage);
            String messageDesc = getDisplayName(chatMessage.getId());
            int itemsRes = R.array.collect_receiver_message_items;
            if (fail) {
                itemsRes = R.array.collect_receiver_message_items_fail;
            }
            final String[] items = getActivity().getResources().getStringArray(itemsRes);
            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).setTitle(messageDesc).setItems(items,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Index 0 always forwards through SelectPeersActivity; indexes 1 and 2
                            // act differently for failed and non-failed messages.
                            switch (which) {
                                case 0:
                                    Intent intent = new Intent(getActivity(), SelectPeersActivity.class);
                                    intent.setAction("com.sankuai.xmpp.FORWARD");
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("content", chatMessage.getBody());
                                    bundle.putInt("msg_type", chatMessage.getDirection());
                                    // The "extend" extra is added only when the message has a
                                    // session id; otherwise the bundle lacks that key.
                                    if (chatMessage.getSessionId() != null) {
                                        bundle.putString("extend", chatMessage.getSessionId());
                                    }
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                    getActivity().overridePendingTransition(R.anim.zoom_enter, android.R.anim.fade_out);
                                    break;
                                case 1:
                                    // For a failed message item 1 posts a session event; for any
                                    // other message it collects the video through forwardMessage.
                                    if (fail) {
                                        postSessionEvent(chatMessage.getUuid(), chatMessage.getId().getChatType());
                                    } else {
                                        forwardMessage(chatMessage);
                                    }
                                    break;
                                case 2:
                                    // Item 2 has an effect only for failed messages.
                                    if (fail) {
                                        postTopicEvent(chatMessage.getUuid(), chatMessage.getId().getChatType());
                                    }
                                    break;
                            }
                        }
                    }).create();
            alertDialog.setCanceledOnTouchOutside(true);
            DialogUtils.setNotFocusable(alertDialog);
            alertDialog.show();
        }
    }

    /**
     * Copies the session identity into a new ChatSession and every video field into a new
     * VideoMessageBody, then posts them as a collect request with type 3, the same number
     * getViewType returns. The cast requires the body to be a VideoBody.
     */
    final void forwardMessage(final ChatMessage chatMessage) {
        if (chatMessage != null) {
            VideoBody video = (VideoBody) chatMessage.getBody();
            ChatSession chatId = chatMessage.getId();
            ChatSession clipChatid = new ChatSession(chatId.getChatId(), chatId.getPeerId(), chatId.getSubId(), chatId.getType(), chatId.getChannel());
            VideoMessageBody collectContent = new VideoMessageBody();
            collectContent.duration = video.duration;
            collectContent.height = video.height;
            collectContent.width = video.width;
            collectContent.screenshotPath = video.screenshotPath;
            collectContent.screenshotUrl = video.screenshotUrl;
            collectContent.size = video.size;
            collectContent.videoPath = video.videoPath;
            collectContent.videoUrl = video.videoUrl;
            collectContent.timestamp = video.timestamp;
            postCollectRequest(clipChatid, collectContent, 3);
        }
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public Integer getViewType() {
        // 3 is the view type for video rows.
        return 3;
    }

    @Override
    public View createView(ChatMessage chatMessage, CallDirection direction) {
        // The view is laid out for the message direction and given the tips drawable as its index
        // image.
        ChatVideoMsgView chatVideoMsgView = new ChatVideoMsgView(getActivity(), getDirectionOffset(direction));
        chatVideoMsgView.setCustomizingConfig(configureChatView(new IndexConfig()).setIndex(R.drawable.xmui_img_tips));
        return chatVideoMsgView;
    }

    /**
     * Rebinds a possibly recycled row: the message goes into the view tag, the row is refreshed
     * from the body and progressMap, then the screenshot and the video are each fetched if their
     * files are missing.
     */
    @Override
    public void bindView(View view, ChatMessage chatMessage, CallDirection direction) {
        bindAvatar(view, chatMessage, direction);
        // The tag is how onMsgLongClick, onAvatarClick, findVideoView users and both download
        // callbacks recover the message for this row.
        view.setTag(chatMessage);
        ChatVideoMsgView videoMsgView = (ChatVideoMsgView) view;
        videoMsgView.setOnMsgClickListener(this);
        videoMsgView.setOnMsgLongClickListener(this);

        updateVideoView(videoMsgView, chatMessage);

        final VideoBody videoMessage = (VideoBody) chatMessage.getBody();

        // A screenshot is fetched only when both its local path and URL are set and no file exists
        // at the path; the UUID is the submit tag so onDownloadFinished can find the row again.
        if (!IntentUtils.isEmpty(videoMessage.getScreenshotPath()) && !IntentUtils.isEmpty(videoMessage.getScreenshotUrl())) {
            if (!new File(videoMessage.getScreenshotPath()).exists()) {
                if (downloadManager == null)
                    downloadManager = DownloadHub.obtainClient(getActivity(), this);
                DownloadFileRequest downloadItem = new DownloadFileRequest();
                downloadItem.url = videoMessage.getScreenshotUrl();
                downloadItem.filePath = videoMessage.getScreenshotPath();
                downloadItem.chatType = chatMessage.getId().getChatType();
                downloadItem.msgUuid = chatMessage.getUuid();
                downloadManager.submit(downloadItem, chatMessage.getUuid());
            }
        }

        // Videos are fetched automatically on Wi-Fi; otherwise the play button starts the download.
        if (!TextUtils.isEmpty(videoMessage.getVideoPath())) {
            File file = new File(videoMessage.getVideoPath());
            if (file.exists()) {
                DxLog.logMessage("VideoMessageFragment", "bindView local video is exist. ");
                // Skipped while pauseVideoViews is in effect, so rows scrolled into view do not
                // start playing.
                if (!autoPlayPaused)
                    videoMsgView.startPlayback();
            } else {
                DxLog.logMessage("VideoMessageFragment", "bindView local video is not exist. ");
                if (NetworkUtils.isWifiConnected(getActivity())) {
                    // Rows rebind often while scrolling; the progressMap check keeps a download
                    // already started from being queued again.
                    if (!progressMap.containsKey(chatMessage.getUuid()))
                        startDownload(chatMessage.getUuid(), videoMessage, videoMessage.videoPath);
                } else {
                    // Off Wi-Fi nothing is downloaded now; the row is paused and the play icon is
                    // rewired to start the download.
                    bindDownloadAction(videoMsgView, videoMessage, chatMessage);
                }
            }
        } else {
            DxLog.logMessage("VideoMessageFragment", "bindView local video path is not exist. ");
            // The file name is the URL's last segment including its slash, appended to the cache
            // dir; for example a URL ending "a/b/clip.mp4" with cache dir ".../video" gives
            // ".../video/clip.mp4". The URL must be non-null and contain '/', otherwise substring
            // gets index -1.
            String localpath = getVideoCacheDir() + videoMessage.getVideoUrl().substring(videoMessage.getVideoUrl().lastIndexOf("/"), videoMessage.getVideoUrl().length());
            DxLog.logMessage("VideoMessageFragment", "bindView  localpath is null path : " + localpath);
            // Stores the derived path in the body, so later binds of the same message take the
            // branch above and onAvatarClick and bindDownloadAction see the path.
            videoMessage.setVideoPath(localpath);
            if (NetworkUtils.isWifiConnected(getActivity())) {
                if (!progressMap.containsKey(chatMessage.getUuid()))
                    startDownload(chatMessage.getUuid(), videoMessage, localpath);
            } else {
                bindDownloadAction(videoMsgView, videoMessage, chatMessage);
            }
        }
    }

    /**
     * Clears the pause flag, then walks only the rows currently attached to the list: each idle
     * video row is paused if its video path is set but the file is missing, and started otherwise,
     * including when the path is empty. Rows outside the list are handled later by bindView, which
     * now sees the cleared flag.
     */
    public void restoreVideoViews() {
        autoPlayPaused = false;
        PullToRefreshListView refreshListView = (PullToRefreshListView) getActivity().findViewById(R.id.ft_message);
        if (refreshListView != null && refreshListView.getRefreshableView() != null) {
            int children = refreshListView.getRefreshableView().getChildCount();
            for (int i = 0; i < children; i++) {
                View child = refreshListView.getRefreshableView().getChildAt(i);
                if (child != null) {
                    ChatMessage chatMessage = (ChatMessage) child.getTag();
                    if (chatMessage != null) {
                        int type = chatMessage.getDirection();
                        if (type == 3) {
                            ChatVideoMsgView videoView = (ChatVideoMsgView) child;
                            if (!videoView.isPlaying()) {
                                final VideoBody videoMessage = (VideoBody) chatMessage.getBody();
                                String videopath = videoMessage.videoPath;
                                if (!IntentUtils.isEmpty(videopath) && !new File(videopath).exists()) {
                                    videoView.pausePlayback();
                                } else
                                    videoView.startPlayback();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets the pause flag, then pauses every playing video row in the list and also calls
     * pausePlayback on idle rows whose video path is set but has no file yet.
     */
    public void pauseVideoViews() {
        autoPlayPaused = true;
        PullToRefreshListView refreshListView = (PullToRefreshListView) getActivity().findViewById(R.id.ft_message);
        if (refreshListView != null && refreshListView.getRefreshableView() != null) {
            int children = refreshListView.getRefreshableView().getChildCount();
            for (int i = 0; i < children; i++) {
                View child = refreshListView.getRefreshableView().getChildAt(i);
                if (child != null) {
                    ChatMessage chatMessage = (ChatMessage) child.getTag();
                    if (chatMessage != null) {
                        int type = chatMessage.getDirection();
                        if (type == 3 && child instanceof ChatVideoMsgView) {
                            ChatVideoMsgView videoView = (ChatVideoMsgView) child;
                            if (videoView.isPlaying()) {
                                videoView.pausePlayback();
                            } else {
                                VideoBody videoMessage = (VideoBody) chatMessage.getBody();
                                String videopath = videoMessage.videoPath;
                                if (!IntentUtils.isEmpty(videopath) && !new File(videopath).exists()) {
                                    videoView.pausePlayback();
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Uses external storage when it is mounted, otherwise the app's internal files dir, and
     * creates the directory if absent. The internal path has no trailing separator; bindView
     * relies on the URL segment supplying the leading slash.
     */
    private String getVideoCacheDir() {
        String path;
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            path = StoragePaths.getDir("video");
        } else {
            path = getActivity().getFilesDir() + "/" + "video";
        }
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return path;
    }

    /**
     * Pauses the row and makes a tap on its play icon start the download to messageBody.videoPath,
     * which bindView sets before calling this.
     */
    private void bindDownloadAction(ChatVideoMsgView view, final VideoBody messageBody, final ChatMessage message) {
        view.pausePlayback();
        view.playIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDownload(message.getUuid(), messageBody, messageBody.videoPath);
            }
        });
    }

    /**
     * Marks the download as started at 0% before enqueueing, so a rebind during the download
     * neither queues it again nor loses the progress. Each callback looks the row up again by UUID
     * because the view that started the download may have been recycled or scrolled away. A new
     * FileDownloadManager is created for every download.
     */
    private void startDownload(final String messageUUID, VideoBody messageBody, String path) {
        progressMap.put(messageUUID, 0);
        ChatVideoMsgView view = findVideoView(messageUUID);
        if (view != null)
            view.setProgress(0);
        DownloadRequest fileDownloadItem = new DownloadRequest(messageBody.getVideoUrl(), path, new DownloadListener() {

            @Override
            public void onFailed(int errorCode) {
                // Dropping the entry lets a later Wi-Fi bind retry the download, and
                // updateVideoView then shows the -1 "no progress" state.
                progressMap.remove(messageUUID);
                ChatVideoMsgView view = findVideoView(messageUUID);
                if (view != null) {
                    ChatMessage chatMessage = (ChatMessage) view.getTag();
                    updateVideoView(view, chatMessage);
                }
            }

            @Override
            public void onComplete(String path) {
                DxLog.logMessage("VideoMessageFragment", "onComplete  path ： " + path);
                // After removal the row shows no progress bar; playback starts here whether or not
                // autoPlayPaused is set.
                progressMap.remove(messageUUID);
                ChatVideoMsgView view = findVideoView(messageUUID);
                if (view != null) {
                    ChatMessage chatMessage = (ChatMessage) view.getTag();
                    updateVideoView(view, chatMessage);
                    view.startPlayback();
                }
            }

            @Override
            public void onProgress(long total, long current) {
                // Float division keeps the fraction: current 512 of total 2048 gives 0.25 × 100 =
                // 25. A total of 0 yields Infinity (cast to Integer.MAX_VALUE) or NaN for 0/0
                // (cast to 0).
                int progress = (int) ((float) current / (float) total * 100);
                progressMap.put(messageUUID, progress);
                ChatVideoMsgView view = findVideoView(messageUUID);
                if (view != null) {
                    view.setProgress(progress);
                }
            }
        });
        new FileDownloadManager(getActivity()).enqueue(fileDownloadItem);
    }

    /**
     * Returns null when no row for the UUID is attached or the row is not a video view.
     */
    private ChatVideoMsgView findVideoView(final String messageUUID) {
        View messageView = findMessageView(messageUUID);
        if (messageView != null && messageView instanceof ChatVideoMsgView) {
            return (ChatVideoMsgView) messageView;
        } else {
            return null;
        }
    }

    /**
     * Converts the body into the chat-kit payload types and pushes it to the view, together with
     * the stored download percentage or -1 when no download is in flight.
     */
    private void updateVideoView(ChatVideoMsgView view, ChatMessage message) {
        ChatKitVideoInfo chatKitVideoInfo = new ChatKitVideoInfo();
        VideoBody videoMessage = (VideoBody) message.getBody();
        chatKitVideoInfo.duration = videoMessage.duration;
        chatKitVideoInfo.height = videoMessage.height;
        chatKitVideoInfo.screenshotPath = videoMessage.screenshotPath;
        chatKitVideoInfo.size = videoMessage.size;
        chatKitVideoInfo.screenshotUrl = videoMessage.screenshotUrl;
        chatKitVideoInfo.timestamp = videoMessage.timestamp;
        chatKitVideoInfo.videoPath = videoMessage.videoPath;
        chatKitVideoInfo.videoUrl = videoMessage.videoUrl;
        chatKitVideoInfo.width = videoMessage.width;
        ChatMsgInfo chatMsgInfo = new ChatMsgInfo();
        // The message sequence serves as the update time the view receives.
        chatMsgInfo.updateTime = message.getSequence();
        chatMsgInfo.status = getStateCode(message.getState());
        chatMsgInfo.extra = message.getSessionId();
        chatMsgInfo.payload = chatKitVideoInfo;
        Integer progress = progressMap.get(message.getUuid());
        view.setProgress(progress != null ? progress : -1);
        view.setMessage(chatMsgInfo);
    }

    @Override
    public void handleIntent(Intent intent, ChatSession chatId) {
    }

    /**
     * Opens PlayVideoActivity only when the local video file exists; otherwise nothing happens.
     * The screenshot URI prefers the local file, falls back to the remote URL, and is null when
     * neither is set.
     */
    @Override
    public void onAvatarClick(View view) {
        ChatMessage chatMessage = (ChatMessage) view.getTag();
        VideoBody videoMessage = (VideoBody) chatMessage.getBody();
        DxLog.logMessage("VideoMessageFragment", "bindView getVideoUrl : " + videoMessage.getVideoUrl() + ", videoPath : " + videoMessage.videoPath);
        if (!IntentUtils.isEmpty(videoMessage.videoPath)) {
            File file = new File(videoMessage.videoPath);
            if (file.exists()) {
                Intent intent = new Intent(getActivity(), PlayVideoActivity.class);
                intent.putExtra("videoPath", file.getAbsolutePath());
                intent.putExtra("videoDur", videoMessage.duration);
                Uri screenShotUri = null;
                if (!IntentUtils.isEmpty(videoMessage.screenshotPath) && new File(videoMessage.screenshotPath).exists()) {
                    screenShotUri = Uri.fromFile(new File(videoMessage.screenshotPath));
                } else if (!IntentUtils.isEmpty(videoMessage.screenshotUrl)) {
                    screenShotUri = Uri.parse(videoMessage.screenshotUrl);
                }
                intent.putExtra("screenShotUri", screenShotUri);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onMsgLongClick(View view) {
        // The tag is the ChatMessage that bindView stored on this view.
        handleMessageLongPress((ChatMessage) view.getTag());
    }

    /**
     * Releases only the screenshot client; video downloads already queued with FileDownloadManager
     * are left as they are.
     */
    @Override
    public void onStop() {
        if (downloadManager != null) {
            downloadManager.release();
            downloadManager = null;
        }
        super.onStop();
    }

    /**
     * The tag is the message UUID given to submit in bindView. Only a successful download
     * refreshes the row so the new screenshot shows; after a failure the file is still missing, so
     * the next bind submits it again.
     */
    @Override
    public void onDownloadFinished(DownloadClient client, DownloadResult result, Object tag) {
        if (result.status == ResultStatus.SUCCESS) {
            ChatVideoMsgView chatAudioMsgView = findVideoView((String) tag);
            if (chatAudioMsgView != null) {
                ChatMessage chatMessage = (ChatMessage) chatAudioMsgView.getTag();
                updateVideoView(chatAudioMsgView, chatMessage);
            }
        }

    }
}

/*
 * Handles image chat messages in the conversation list: it builds and binds ChatPictureMsgView
 * rows, sends shared images and reacts to clicks. Binding asks resolveImagePath for a ready file.
 * When none exists, it either posts a DownloadFileRequest on backgroundBus, keyed by URL in
 * pendingDownloads, or starts a ThumbnailTask, deduplicated through pendingPaths. Both routes end
 * by finding the visible row by message uuid with findPictureView and calling bindPictureMsg
 * again. Download and collect results arrive through the @Subscribe methods, which receive events
 * only between onStart and onStop.
 */
package com.sankuai.xmpp.message.picture;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.Toast;

import com.google.inject.Inject;
import com.sankuai.xm.chatkit.msg.view.ChatMsgAvatarClickListener;
import com.sankuai.xm.chatkit.msg.view.ChatMsgLongClickListener;
import com.sankuai.xm.chatkit.msg.view.ChatPictureMsgView;
import com.sankuai.xm.chatkit.msg.view.ScaleConfig;
import com.sankuai.xmpp.MUChatActivity;
import com.sankuai.xmpp.MessageListFragment;
import com.sankuai.xmpp.PhotoGalleryActivity;
import com.sankuai.xmpp.R;
import com.sankuai.xmpp.SelectPeersActivity;
import com.sankuai.xmpp.message.MessageFragment;
import com.sankuai.xmpp.utils.DialogUtils;
import com.sankuai.xmpp.utils.DxLog;
import com.sankuai.xmpp.utils.ImageUtils;
import com.sankuai.xmpp.utils.IntentUtils;
import com.sankuai.xmpp.utils.NetworkUtils;
import com.sankuai.xmpp.views.pulltorefresh.PullToRefreshListView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.ChatMessage;
import unnamed.ChatMsgInfo;
import unnamed.ChatSession;
import unnamed.ChatType;
import unnamed.CallDirection;
import unnamed.CollectResultEvent;
import unnamed.ConfigController;
import unnamed.DiskCache;
import unnamed.FileSizeFormatter;
import unnamed.ImageBody2;
import unnamed.ImageMessageBody;
import unnamed.IntentHandler;
import unnamed.ItemByTime;
import unnamed.LinkInfo;
import unnamed.MessageState;
import unnamed.DownloadResult;
import unnamed.Subscribe;
import unnamed.ResultStatus;
import unnamed.DownloadFileRequest;
import unnamed.ViewFactory;

public class PictureMessageFragment extends MessageFragment implements ViewFactory, IntentHandler, ChatMsgAvatarClickListener,ChatMsgLongClickListener {

  public static String imageMimeType = "image/*";
  @Inject
  ConfigController mConfigController;
  /**
   * Maps a URL being downloaded to the uuid of the message that asked for it. A URL present here
   * is not requested again, and onPictureDownloaded removes it whatever the outcome.
   */
  private Map<String, String> pendingDownloads = new ConcurrentHashMap<>();
  /**
   * Holds the absolute paths of source images that a ThumbnailTask is turning into thumbnails. The
   * task adds the path in its constructor and removes it in onFinally.
   */
  final LinkedList<String> pendingPaths = new LinkedList<>();
  /**
   * Pixel size from resources, refreshed on every onStart; createView uses it as the maximum
   * thumbnail width and height.
   */
  private static int thumbSize;

  @Override
  public void onStart() {
    super.onStart();
    // Registration lets the @Subscribe handlers below receive collect and download results. It is
    // undone in onStop.
    uiBus.register(this);
    thumbSize = getResources().getDimensionPixelSize(R.dimen.chat_msg_pic_thumb_size);
  }

  @Override
  public void onStop() {
    super.onStop();
    uiBus.unregister(this);
  }


  @Override
  protected void handleMessageLongPress(final ChatMessage message) {
    if (message != null) {
      boolean failed = false;
      final MessageState state = message.getState();
      if (state == MessageState.STATE_FAIL || state == MessageState.STATE_CANCELING || state == MessageState.STATE_FORBIDDEN) {
        failed = true;
      }
      getDirection(message);
      final boolean canCancel = isRecallable(message);
      String title = getDisplayName(message.getId());
      ImageBody2 body = (ImageBody2) message.getBody();
      boolean isGifImage = false;
      if(!TextUtils.isEmpty(body.type)) {
        if (TextUtils.equals(body.type.toLowerCase(), "gif")) {
          isGifImage = true;
        }
      }
      int itemRes = 0;
      if (failed) {
        itemRes = R.array.options_fail_message;
      } else {
        if (isGifImage) {
          if (canCancel) {
            itemRes = R.array.options_recallable_success_gif_message;
          } else {
            itemRes = R.array.options_success_gif_message;
          }
        } else if (canCancel) {
          itemRes = R.array.options_recallable_success_message;
        } else {
          itemRes = R.array.options_success_message;
        }
      }
      final String[] options = getActivity().getResources().getStringArray(itemRes);
      // Final copies let the anonymous click listener read the computed flags.
      final boolean finalFailed = failed;
      final boolean finalIsGifImage = isGifImage;
      AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).setTitle(title)
              .setItems(options, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  // Actions are chosen by item index, so the entry order in each string array must
                  // match this switch. Index 0 always forwards, and any index whose label is "更多"
                  // starts multi-select instead.
                  switch (which) {
                    case 0:
                      // Forwarding hands the body, the direction and, when present, the session id
                      // to SelectPeersActivity.
                      Intent intent = new Intent(getActivity(), SelectPeersActivity.class);
                      intent.setAction("com.sankuai.xmpp.FORWARD");
                      Bundle bundle = new Bundle();
                      bundle.putSerializable("content", message.getBody());
                      bundle.putInt("msg_type", message.getDirection());
                      if (message.getSessionId() != null) {
                        bundle.putString("extend", message.getSessionId());
                      }
                      intent.putExtras(bundle);
                      startActivity(intent);
                      getActivity().overridePendingTransition(R.anim.stay_default, android.R.anim.fade_out);
                      break;
                    // At index 1, failed messages post a session event, gif messages are recalled
                    // and all others are collected.
                    case 1:
                      if("更多".equals(options[which])){
                        startMultiSelect(message);
                        break;
                      }
                      if (finalFailed) {
                        postSessionEvent(message.getUuid(), message.getId().getChatType());
                      } else if (finalIsGifImage) {
                        requestRecall(message, message.getId().getChatType());
                      } else {
                        collectMessage(message);
                      }
                      break;
                    // At index 2, failed messages post a topic event and all others are recalled.
                    case 2:
                      if("更多".equals(options[which])){
                        startMultiSelect(message);
                        break;
                      }
                      if (finalFailed) {
                        postTopicEvent(message.getUuid(), message.getId().getChatType());
                        break;
                      }else {
                        requestRecall(message, message.getId().getChatType());
                      }
                      break;
                    case 3:
                      if("更多".equals(options[which])){
                        startMultiSelect(message);
                        break;
                      }
                      break;
                    default:
                      break;
                  }
                }
              }).create();
      alertDialog.setCanceledOnTouchOutside(true);
      DialogUtils.setNotFocusable(alertDialog);
      alertDialog.show();
    }
  }

  @Override
  public Integer getViewType() {
    return 4;
  }

  @Override
  public View createView(ChatMessage message, CallDirection direction) {
    ChatPictureMsgView view = new ChatPictureMsgView(getActivity(), getDirectionOffset(direction));
    // The row picture is bounded to thumbSize in both dimensions.
    view.setCustomizingConfig(configureChatView(new ScaleConfig()).setMaxWidth(thumbSize)
            .setMaxHeight(thumbSize));
    return view;
  }

  @Override
  public void bindView(View view, ChatMessage info, CallDirection direction) {
    bindAvatar(view, info, direction);
    // The message is stored as the view tag; findPictureView and onMsgLongClick read it back from
    // there.
    view.setTag(info);
    ChatPictureMsgView msgView = (ChatPictureMsgView) view;
    bindPictureMsg(msgView, info);
    msgView.setOnMsgClickListener(this);
    msgView.setOnMsgLongClickListener(this);
  }

  /**
   * Fills the row from the message: its status, sequence and session id, plus a LinkInfo whose
   * name is the file path from resolveImagePath. That path is empty or null while a download or
   * thumbnail is pending. onPictureDownloaded and ThumbnailTask call this method again once the
   * file exists.
   */
  void bindPictureMsg(ChatPictureMsgView view, ChatMessage message) {
    ChatMsgInfo msg = new ChatMsgInfo();
    msg.updateTime = message.getSequence();
    msg.status = getStateCode(message.getState());
    msg.extra = message.getSessionId();
    LinkInfo linkInfo = new LinkInfo();
    msg.payload = linkInfo;
    ImageBody2 imageBody = (ImageBody2) message.getBody();
    boolean isGifImage = false;
    if(!TextUtils.isEmpty(imageBody.type)) {
      if (TextUtils.equals(imageBody.type.toLowerCase(), "gif")) {
        isGifImage = true;
      }
    }
    linkInfo.name = resolveImagePath(message, isGifImage);
    //使用linkInfo.url属性进行类型标识
    linkInfo.url = imageBody.type;

    view.setMessage(msg);
    // parsePicSize returns null when no URL carries both w= and &h=.
    view.setPicSize(parsePicSize(imageBody));
  }

  /**
   * Reads the size from the first URL containing both "w=" and "&h=", checking thumbnail, then
   * normal, then origin. For "...?w=300&h=200" it gives {dipToPx(300), dipToPx(200)}. The height
   * is the text after "&h=" up to the next "&". Returns null if no URL matches.
   */
  public int[] parsePicSize(ImageBody2 imageBody) {
    String picSizeW = null;
    String picSizeH = null;
    if (imageBody.thumbnailUrl != null && imageBody.thumbnailUrl.contains("w=") && imageBody.thumbnailUrl.contains("&h=")) {
      picSizeW = imageBody.thumbnailUrl.substring(imageBody.thumbnailUrl.indexOf("w=") + 2, imageBody.thumbnailUrl.indexOf("&h="));
      picSizeH = imageBody.thumbnailUrl.substring(imageBody.thumbnailUrl.indexOf("&h=") + 3);
    } else if (imageBody.normalUrl != null && imageBody.normalUrl.contains("w=") && imageBody.normalUrl.contains("&h=")) {
      picSizeW = imageBody.normalUrl.substring(imageBody.normalUrl.indexOf("w=") + 2, imageBody.normalUrl.indexOf("&h="));
      picSizeH = imageBody.normalUrl.substring(imageBody.normalUrl.indexOf("&h=") + 3);
    } else if (imageBody.originUrl != null && imageBody.originUrl.contains("w=") && imageBody.originUrl.contains("&h=")) {
      picSizeW = imageBody.originUrl.substring(imageBody.originUrl.indexOf("w=") + 2, imageBody.originUrl.indexOf("&h="));
      picSizeH = imageBody.originUrl.substring(imageBody.originUrl.indexOf("&h=") + 3);
    }
    if (picSizeH != null && picSizeH.contains("&")) {
      picSizeH = picSizeH.substring(0, picSizeH.indexOf("&"));
    }
    int[] picSize = null;
    if(picSizeW != null) {
      // Integer.parseInt throws NumberFormatException if either extracted text is not a plain
      // integer, and nothing here catches it.
      picSize = new int[]{FileSizeFormatter.dipToPx(getActivity(), Integer.parseInt(picSizeW)),FileSizeFormatter.dipToPx(getActivity(), Integer.parseInt(picSizeH))};
    }
    return picSize;
  }


  /**
   * Posts a background download of path into the file name only when path is non-null, the URL is
   * not already pending, and either flag is true or Wi-Fi is connected. A true flag therefore
   * forces the download on any network. The URL is recorded with the message uuid before posting,
   * so the result can be matched back to the row.
   */
  private void downloadBigImage(String path, String name, ChatMessage message, boolean flag) {
    if (path != null && (flag || NetworkUtils.isWifiConnected(getActivity())) && !pendingDownloads.containsKey(path)) {
      DxLog.logForObject(this, "when normall is not null, and wifi is on , download big image");
      pendingDownloads.put(path, message.getUuid());
      DownloadFileRequest job = new DownloadFileRequest();
      job.url = path;
      job.filePath = name;
      job.chatType = message.getId().getChatType();
      backgroundBus.post(job);
    }
  }

  /**
   * Returns false for a null or empty path; otherwise it reports whether the file exists on disk.
   */
  private boolean isLocalFileExists(String path){
    boolean exist = false;
    if(TextUtils.isEmpty(path)){
      return exist;
    }

    File file = new File(path);
    return file.exists();
  }

  /**
   * Returns the path to display, or "" or null when no file is ready yet. For a gif it uses the
   * local file, otherwise the thumbnail (downloaded if missing), and a cached original replaces
   * either; the original itself is fetched only on Wi-Fi. For other images it uses the existing
   * thumbnail. Otherwise it downloads a thumbnail and also generates one from the local file or a
   * cached normal or origin image, returning null while that runs.
   */
  private String resolveImagePath(final ChatMessage message, boolean isGifImage) {
    final ImageBody2 imageBody = (ImageBody2) message.getBody();
    String thumbPath = "";

    if (isGifImage) {
      if(isLocalFileExists(imageBody.localPath)){
        DxLog.logForObject(this, ".bindView local path : " + imageBody.localPath);
        thumbPath = imageBody.localPath;
      }else {
        if (isLocalFileExists(imageBody.thumbnailPath)) {
          thumbPath = imageBody.thumbnailPath;
        } else {
          downloadBigImage(imageBody.thumbnailUrl, imageBody.thumbnailPath, message, true);
        }

        // A cached original takes precedence over the thumbnail chosen above.
        if (!TextUtils.isEmpty(imageBody.getOriginUrl())) {
          File osFile = DiskCache.getInstance().getFile(imageBody.getOriginUrl());
          if (osFile.exists()) {
            return osFile.getAbsolutePath();
          }
          // With flag false, this larger download waits for Wi-Fi.
          downloadBigImage(imageBody.getOriginUrl(), osFile.getAbsolutePath(), message, false);
        }
        DxLog.logForObject(this, ".bindView thumbnail path : " + imageBody.thumbnailPath);
      }
    } else {
      //自动下载功能
      // 此处只下原图，不下载普通图片，省流量
      if (mConfigController.isNavigateWifiEnabled() && NetworkUtils.isWifiConnected(getActivity()) && !TextUtils.isEmpty(imageBody.getOriginUrl())) {
        File cacheOriginFile = DiskCache.getInstance().getFile(imageBody.getOriginUrl());
        if (cacheOriginFile != null && !cacheOriginFile.exists()) {
          downloadBigImage(imageBody.getOriginUrl(), cacheOriginFile.getAbsolutePath(), message, true);
        }
      }

      if(isLocalFileExists(imageBody.thumbnailPath)){
        //1.1 如果存在缩率图，直接返回缩率图
        thumbPath = imageBody.thumbnailPath;
      }else {
        // The thumbnail URL is requested even when a local source is found below; each finished
        // file triggers its own rebind.
        downloadBigImage(imageBody.thumbnailUrl, imageBody.thumbnailPath, message, true);
        //1.2 如果原始图片存在，先生成缩率图，再返回
        if (isLocalFileExists(imageBody.localPath)) {
          DxLog.logForObject(this, ".bindView local path : " + imageBody.localPath);
          generateThumbnail(new File(imageBody.localPath), new File(imageBody.thumbnailPath), message.getUuid());
          // Null is returned until ThumbnailTask rebinds the row.
          thumbPath = null;
        } else {
          //1.3 如果普通图片存在，生成缩率图
          if (!TextUtils.isEmpty(imageBody.getNormalUrl())) {
            File cacheNormalFile = DiskCache.getInstance().getFile(imageBody.getNormalUrl());
            if (cacheNormalFile != null && cacheNormalFile.exists()) {
              generateThumbnail(cacheNormalFile, new File(imageBody.thumbnailPath), message.getUuid());
              return null;
            }
          }

          //1.4 原始图片存在，生成缩率图
          if (!TextUtils.isEmpty(imageBody.getOriginUrl())) {
            File cacheOriginFile = DiskCache.getInstance().getFile(imageBody.getOriginUrl());
            if (cacheOriginFile != null && cacheOriginFile.exists()) {
              generateThumbnail(cacheOriginFile, new File(imageBody.thumbnailPath), message.getUuid());
              return null;
            }
          }
          DxLog.logForObject(this, ".bindView thumbnail path : " + imageBody.thumbnailPath);
        }
      }
    }

    // Still "" when nothing was found and only downloads were started.
    return thumbPath;
  }

  @Override
  public String getName() {
    return imageMimeType;
  }

  @Override
  public void handleIntent(Intent intent, ChatSession dxId) {
    boolean isOriImageAttr = intent.getBooleanExtra("use_original_image",false);
    Uri uri = null;
    if (uri == null) {
      uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
      if (uri == null) {
        ArrayList<Parcelable> uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        if (uris != null && uris.size() > 0) {
          uri = (Uri) uris.get(0);
        }
      }
    }
    ItemByTime job = new ItemByTime();
    ChatMessage message = new ChatMessage();

    message.setId(dxId);
    ImageBody2 imageBody = new ImageBody2();
    imageBody.localPath = ImageUtils.resolveFilePath(getActivity(), uri);
    // Only a lower-case ".gif" suffix marks the body as gif; "a.GIF" stays untyped.
    if(imageBody.localPath.endsWith(".gif")){
      imageBody.type = "gif";
    }
    imageBody.isSendOriginImage = isOriImageAttr;
    DxLog.logForObject(this, "share isSendOriginImage : " + imageBody.isSendOriginImage + ",localPath ：" + imageBody.localPath);
    message.setBody(imageBody);
    // 4 is the same direction value that onAvatarClick uses to pick image messages.
    message.setDirection(4);

    // Group chats opened in MUChatActivity attach the extra from getGroupName.
    if(dxId != null && ChatType.groupchat == dxId.getChatType() && getActivity() instanceof MUChatActivity){
      message.setExtra(((MUChatActivity)getActivity()).getGroupName());
    }

    job.entry = message;
    backgroundBus.post(job);
  }

  /**
   * Copies the image URLs and paths into an ImageMessageBody, where filePath reuses localPath. It
   * sends this with a copy of the message's session and type 4, the type onMesageCollect filters
   * on.
   */
  final void collectMessage(final ChatMessage message) {
    if (message != null) {
      ImageBody2 imageBody = (ImageBody2) message.getBody();
      ChatSession fromId = message.getId();
      ChatSession emotionItem = new ChatSession(fromId.getUid(), fromId.getPeerUid(), fromId.getAppId(), fromId.getChatType(), fromId.getChannel());
      ImageMessageBody collectContent = new ImageMessageBody();
      collectContent.thumbnailUrl = imageBody.thumbnailUrl;
      collectContent.normalUrl = imageBody.normalUrl;
      collectContent.originUrl = imageBody.originUrl;
      collectContent.localPath = imageBody.localPath;
      collectContent.thumbnailPath = imageBody.thumbnailPath;
      collectContent.filePath = imageBody.localPath;
      postCollectRequest(emotionItem, collectContent, 4);
    }
  }

  @Subscribe
  public void onMesageCollect(CollectResultEvent event) {
    if (event != null && event.type == 4) {
      if (event != null && event.status == ResultStatus.SUCCESS) {
        Toast.makeText(getActivity(), R.string.collect_message_success, Toast.LENGTH_SHORT).show();
      } else {
        Toast.makeText(getActivity(), R.string.collect_message_fail, Toast.LENGTH_SHORT).show();
      }
    }
  }

  @Subscribe
  public void onPictureDownloaded(DownloadResult result) {
    // The entry is removed before the status check, so a failed URL can be requested again on the
    // next bind. URLs this fragment never asked for yield null and are ignored.
    String name = pendingDownloads.remove(result.first);
    if ((result.status == ResultStatus.SUCCESS) && !TextUtils.isEmpty(name)) {
      Pair<ChatPictureMsgView, ChatMessage> pair = findPictureView(name);
      if (pair != null) {
        bindPictureMsg(pair.first, pair.second);
      }
    }
  }

  /**
   * Looks only at rows currently attached to the list in the message_list fragment and matches
   * their tag uuid. It returns null when no attached row matches or that fragment is not a
   * MessageListFragment.
   */
  Pair<ChatPictureMsgView, ChatMessage> findPictureView(String name) {
    Fragment fragment = getFragmentManager().findFragmentById(R.id.message_list);
    if (fragment != null && fragment instanceof MessageListFragment) {
      MessageListFragment messageListFragment = (MessageListFragment) fragment;
      PullToRefreshListView refreshListView = messageListFragment.getListView();
      int count = refreshListView.getListViewChildCount();
      for (int i = 0; i < count; i++) {
        View view = refreshListView.getListViewChildAt(i);
        ChatMessage tag = (ChatMessage) view.getTag();
        if (tag != null) {
          if (IntentUtils.isEqual(name, tag.getUuid())) {
            ChatPictureMsgView bodyView = (ChatPictureMsgView) view;
            return new Pair<>(bodyView, tag);
          }
        }
      }
    }
    return null;
  }

  @Override
  public void onAvatarClick(View view) {
    View v = view;
    ArrayList<ChatMessage> messageList = null;
    Fragment fragment = getFragmentManager().findFragmentById(R.id.message_list);
    if (fragment instanceof MessageListFragment) {
      MessageListFragment messageListFragment = (MessageListFragment) fragment;
      messageList = messageListFragment.getMessageAdapter().getMessages();
    }
    ChatMessage chatMessage = (ChatMessage) v.getTag();
    String clickedItemId = chatMessage.getUuid();
    if (messageList != null && messageList.size() > 0) {
      List<PictureItem> items = new ArrayList<PictureItem>();
      for (ChatMessage message : messageList) {
        if (message.getDirection() == 4) {
          PictureItem pictureItem = new PictureItem();
          ImageBody2 imageBody = (ImageBody2) message.getBody();
          pictureItem.setUuid(message.getUuid());
          pictureItem.setThumbnailUrl(imageBody.thumbnailUrl);
          pictureItem.setThumbnailPath(imageBody.thumbnailPath);
          pictureItem.setLocalPath(imageBody.localPath);
          pictureItem.setNormalUrl(imageBody.normalUrl);
          pictureItem.setOriginUrl(imageBody.originUrl);
          pictureItem.setChatType(message.getId().getChatType());
          pictureItem.setSendOriginImage(imageBody.isSendOriginImage);
          pictureItem.setType(imageBody.type);
          pictureItem.setSession(message.getId());
          pictureItem.originSize = imageBody.originSize;
          items.add(pictureItem);
        }
      }
      if (items.size() > 0) {
        Intent intent = new Intent(getActivity(), PhotoGalleryActivity.class);
        intent.putExtra("photo_list", (Serializable) items);
        intent.putExtra("id", clickedItemId);
        intent.putExtra("dx_id", messageList.get(0).getId());
        startActivity(intent);
      }
    }
  }

  @Override
  public void onMsgLongClick(View view) {
    handleMessageLongPress((ChatMessage) view.getTag());
  }

  /**
   * name is the message uuid, which ThumbnailTask later passes to findPictureView. A source
   * already in pendingPaths makes the task do nothing.
   */
  private void generateThumbnail(File src, File dst, String name) {
    new ThumbnailTask(this, getActivity(), src, dst, name).execute();
  }

}

/*
 * Shows file messages in the chat list and starts new ones from intents. createView and bindView
 * copy a message's FileBody into a ChatFileMsgView and keep the message on the row's tag so click
 * handlers can read it back. handleIntent turns a shared stream Uri into a file message and posts
 * it on backgroundBus. Upload percentages arrive as UploadProgress events on uiBus, registered in
 * onCreate and unregistered in onDestroy, and are kept per message uuid until a
 * MessageStateChangedEvent shows the upload is over. A tap opens FileActivity with a FileInfo; a
 * long press shows a forward, resend or recall menu.
 */
package com.sankuai.xmpp.message.file;

import com.google.inject.Inject;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.sankuai.xm.chatkit.msg.view.BaseConfig;
import com.sankuai.xm.chatkit.msg.view.ChatFileMsgView;
import com.sankuai.xm.chatkit.msg.view.ChatMsgAvatarClickListener;
import com.sankuai.xm.chatkit.msg.view.ChatMsgLongClickListener;
import com.sankuai.xmpp.FileActivity;
import com.sankuai.xmpp.MUChatActivity;
import com.sankuai.xmpp.R;
import com.sankuai.xmpp.SelectPeersActivity;
import com.sankuai.xmpp.message.MessageFragment;
import com.sankuai.xmpp.utils.DialogUtils;
import com.sankuai.xmpp.utils.DxLogger;
import com.sankuai.xmpp.utils.DxLog;
import com.sankuai.xmpp.utils.FileSizeFormatter;
import com.sankuai.xmpp.utils.FileUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import unnamed.ChatMsgInfo;
import unnamed.ChatMessage;
import unnamed.ChatSession;
import unnamed.ChatType;
import unnamed.CallDirection;
import unnamed.UploadProgress;
import unnamed.FileBody;
import unnamed.FileInfo;
import unnamed.IntentHandler;
import unnamed.ItemByTime;
import unnamed.MainThreadEventBus;
import unnamed.MessageStateChangedEvent;
import unnamed.MessageState;
import unnamed.StoragePaths;
import unnamed.Subscribe;
import unnamed.TransferState;
import unnamed.ViewFactory;

public class FileMessageFragment extends MessageFragment implements ViewFactory,IntentHandler, ChatMsgAvatarClickListener, ChatMsgLongClickListener {

    @Inject
    private MainThreadEventBus uiBus;

    /**
     * Latest upload percent per message uuid. onUploadProgressChange adds entries and
     * onMessageStatusChanged drops them once the transfer state leaves STATE_UPLOAD, so a row
     * re-bound mid-upload can still show its progress.
     */
    private Map<String,Integer> uploadProgress = new HashMap<>();

    @Override
    protected void handleMessageLongPress(final ChatMessage message) {
        if(message!=null) {
            final MessageState stutues = message.getState();
            // Failed, canceling and forbidden messages all get the failure menu.
            final boolean isFailed = (stutues == MessageState.STATE_FAIL || (stutues == MessageState.STATE_CANCELING || stutues == MessageState.STATE_FORBIDDEN));
            // When not failed, a recallable message gets the outgoing menu and any other gets the
            // incoming menu.
            final boolean canRecall = isRecallable(message);
            getDirection(message);
            String title = getDisplayName(message.getId());
            final AlertDialog longClickDialog = new AlertDialog.Builder(getActivity()).setTitle(title).setItems(isFailed ?  R.array.fail_msg_long_click : (canRecall ? R.array.outgoing_msg_long_click : R.array.incoming_msg_long_click), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int position) {
                    // Position 0 is forward in every menu. Position 1 resends a failed message and
                    // recalls any other (only the failure and outgoing menus have it). Position 2
                    // acts only on failed messages.
                    switch (position) {
                        case 0:
                            Intent intent = new Intent(getActivity(), SelectPeersActivity.class);
                            intent.setAction("com.sankuai.xmpp.FORWARD");
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("content", message.getBody());
                            // The message direction travels under the "msg_type" key; "extend" is
                            // added only when there is a session id.
                            bundle.putInt("msg_type", message.getDirection());
                            if(message.getSessionId()!=null) {
                                bundle.putString("extend", message.getSessionId());
                            }
                            intent.putExtras(bundle);
                            startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.activity_in, android.R.anim.fade_out);
                            break;
                        case 1:
                            if(isFailed) {
                                postSessionEvent(message.getUuid(), message.getId().getChatType());
                            }else {
                                requestRecall(message, message.getId().getChatType());
                            }
                            break;
                        case 2:
                            if (isFailed) {
                                postTopicEvent(message.getUuid(), message.getId().getChatType());
                            }
                            break;
                    }
                }
            }).create();
            // Touching outside the dialog dismisses it without choosing an item.
            longClickDialog.setCanceledOnTouchOutside(true);
            DialogUtils.setNotFocusable(longClickDialog);
            longClickDialog.show();
        }
    }

    @Override
    public Integer getViewType() {
        // 8 is also the direction handleIntent gives to new file messages.
        return 8;
    }

    @Override
    public View createView(ChatMessage msg, CallDirection direction) {
        ChatFileMsgView view = new ChatFileMsgView(this.getActivity(), getDirectionOffset(direction));
        view.setCustomizingConfig(configureChatView(new BaseConfig()));
        return view;
    }

    @Override
    public void bindView(View itemView, ChatMessage item, CallDirection direction) {
        DxLog.logForObject(this, "bindView getName ："+ ((FileBody)item.getBody()).getName() + " getFileStatus : " + item.getTransferState() + ", path : "+ ((FileBody)item.getBody()).getPath());
        // After a successful upload of the file at DxLogger's send-log path, that local file is
        // deleted as soon as the row is bound.
        if(item.getTransferState() == TransferState.STATE_UPLOAD_SUCCESS && TextUtils.equals(((FileBody)item.getBody()).getPath(), DxLogger.getSendLogFilePath())) {
                DxLogger.deleteSendLogFile();
        }
        bindAvatar(itemView, item, direction);
        // onAvatarClick, onMsgLongClick and updateProgressView read the message back from this
        // tag.
        itemView.setTag(item);
        ChatMsgInfo info = new ChatMsgInfo();
        info.updateTime = item.getSequence();
        info.status = getStateCode(item.getState());
        info.extra = item.getSessionId();
        FileInfo file = new FileInfo();
        info.payload = file;
        ChatFileMsgView  msgItem = (ChatFileMsgView)itemView;
        FileBody fileInfo = (FileBody)item.getBody();
        // ChatFileMsgView shows the payload's url field as the file's name.
        file.name = fileInfo.url;
        file.thumbUrl = fileInfo.format;
        file.url = fileInfo.name;
        file.path = fileInfo.path;
        file.size = fileInfo.size;
        msgItem.setOnMsgLongClickListener(this);
        msgItem.setOnMsgClickListener(this);
        msgItem.setMessage(info);
        int size = fileInfo.size;
        // "sent/total" text is shown only while the state is STATE_UPLOAD and a percent has been
        // recorded; otherwise -1 makes the row show the total size alone.
        if(isUploading(item.getTransferState()) && uploadProgress.containsKey(item.getUuid())) {
            int progress = uploadProgress.get(item.getUuid());
            updateProgressText(msgItem,size, progress);
        } else {
            updateProgressText(msgItem, size, -1);
        }
    }

    @Override
    public String getName() {
        return "*/*";
    }

    @Override
    public void handleIntent(Intent intent, ChatSession chatSession) {
        // With no EXTRA_STREAM Uri, or when the Uri does not resolve to a File, nothing is sent.
        final Uri selectedFileUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (null != selectedFileUri) {
            ItemByTime items = new ItemByTime();
            ChatMessage msg = new ChatMessage();
            msg.setId(chatSession);
            FileBody fileBody = new FileBody();
            File file = FileUtils.getFileFromUri(getActivity(), selectedFileUri);
            if(file!=null) {
                // The length is narrowed to int, so a file over 2147483647 bytes gets a wrapped
                // size value.
                fileBody.setSize((int) file.length());
                fileBody.setPath(file.getPath());
                fileBody.setName(file.getName());
                fileBody.setFormat(FileUtils.getMimeTypeFromFile(file));
                msg.setDirection(8);
                msg.setBody(fileBody);
                // Only group chats hosted in MUChatActivity attach the result of getGroupName as
                // the message extra.
                if(chatSession!=null && ChatType.groupchat == chatSession.getChatType() && getActivity() instanceof MUChatActivity) {
                    msg.setExtra(((MUChatActivity)getActivity()).getGroupName());
                }
                items.entry = msg;
                // The message is handed to backgroundBus wrapped in an ItemByTime.
                backgroundBus.post(items);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here and unregistering in onDestroy keeps upload events from reaching a
        // destroyed fragment.
        uiBus.register(this);
    }

    @Override
    public void onDestroy() {
        uiBus.unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onUploadProgressChange(UploadProgress i) {
        // The percent is stored first so that a row bound later reads it; the visible row, if any,
        // is refreshed right away.
        uploadProgress.put(i.message, i.code);
        updateProgressView(i.message, i.code);
    }

    @Subscribe
    public void onMessageStatusChanged(MessageStateChangedEvent e) {
        // Only messages that have a recorded percent are touched; once their upload is over, -1
        // brings the row back to showing the total size alone.
        if(uploadProgress.containsKey(e.msgUuid) && !isUploading(e.transferState)) {
            uploadProgress.remove(e.msgUuid);
            updateProgressView(e.msgUuid, -1);
        }
    }

    private boolean isUploading(TransferState state){
        return state == TransferState.STATE_UPLOAD;
    }

    private void updateProgressView(String uuid, int progress) {
        // When the message's row is not on screen, findMessageView's result fails the check below
        // and nothing is drawn; bindView picks the stored percent up later.
        View child = findMessageView(uuid);
        if(child!=null && child instanceof ChatFileMsgView) {
            ChatFileMsgView item = (ChatFileMsgView) child;
            ChatMessage msg = (ChatMessage) child.getTag();
            FileBody fileInfo = (FileBody) msg.getBody();
            int size = fileInfo.size;
            updateProgressText(item, size, progress);
        }
    }

    // a negative progress shows only the total size
    private void updateProgressText(ChatFileMsgView item, int size, int progress) {
        // With size 2048 and progress 50, the text is format(1024) + "/" + format(2048). A
        // progress above 100 is clamped to 100, and the product is taken as a long so that size *
        // progress cannot overflow an int.
        if(progress < 0) {
            item.setFileSize(FileSizeFormatter.format(size));
        }else {
            progress = progress > 100 ?  100 : progress;
            item.setFileSize(String.format("%s/%s", FileSizeFormatter.format((int) ((long) size * progress / 100)), FileSizeFormatter.format(size)));
        }
    }

    @Override
    public void onAvatarClick(final View itemView) {
        final ChatMessage msg = (ChatMessage) itemView.getTag();
        if (msg != null) {
            final String  uuid     = msg.getUuid();
            FileBody body = (FileBody) msg.getBody();
            final long size = body.size;
            final String path = body.path;
            final String name = body.name;
            final String format = body.format;
            final com.sankuai.xmpp.message.file.FileInfo fileInfo = new com.sankuai.xmpp.message.file.FileInfo();
            fileInfo.setMessageId(uuid);
            fileInfo.setSize(size);
            fileInfo.setFileName(FileUtils.sanitizeFileName(name));
            // A stored format is kept unless it is empty or "txt"; in those cases the MIME type is
            // derived from the sanitized file name.
            if(!TextUtils.isEmpty(format) && !TextUtils.equals(format, "txt")) {
                fileInfo.setFormat(format);
            }else{
                fileInfo.setFormat(FileUtils.getMimeType(fileInfo.getFileName()));
            }
            // Messages not in STATE_FAIL or STATE_SENT point at a download target in the receive
            // directory, named abs(url.hashCode()) + "_" + name. For example, a url hash of -123
            // and the name "a.pdf" give "123_a.pdf".
            if (msg.getState() != MessageState.STATE_FAIL && msg.getState() != MessageState.STATE_SENT) {
                String targetPath = StoragePaths.getReceiveDir() + File.separator + Math.abs(((FileBody)msg.getBody()).url.hashCode()) + "_" + fileInfo.getFileName();
                fileInfo.setPath(targetPath);
            } else {
                // Failed and sent messages open their local file; if it no longer exists a toast
                // is shown and FileActivity is not started.
                if (!new File(path).exists()) {
                    Toast.makeText(getActivity(), R.string.file_deleted, Toast.LENGTH_SHORT).show();
                    return;
                }
                fileInfo.setPath(path);
            }
            ChatSession session = msg.getId();
            fileInfo.setChatType(session.getChatType());
            fileInfo.setUrl(((FileBody) msg.getBody()).url);
            Intent intent = new Intent(getActivity(), FileActivity.class);
            intent.putExtra(com.sankuai.xmpp.message.file.FileInfo.KEY_FILE_INFO, fileInfo);
            startActivity(intent);
        }
    }

    @Override
    public void onMsgLongClick(View itemView) {
        ChatMessage msg = (ChatMessage) itemView.getTag();
        // Long clicks on a row go through the same menu as handleMessageLongPress, using the
        // message stored on the tag.
        handleMessageLongPress(msg);
    }
}

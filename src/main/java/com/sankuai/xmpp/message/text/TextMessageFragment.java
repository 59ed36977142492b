/*
 * Displays plain-text chat messages as view type 1, accepts shared text/plain intents, and drives
 * the long-press menu for text messages. A message counts as a text attachment when its session-id
 * string is JSON with style "text" and a non-empty url. Its full text then lives in a cache file
 * named after the url's hash, which bindView prefetches and copyFullText reads or downloads again.
 * Long-press actions lead to forward, copy, resend, recall, multi-select or failure events
 * depending on the message state. The fragment is registered on uiBus only between onStart and
 * onStop, so collect-result toasts appear only while it is started.
 */
package com.sankuai.xmpp.message.text;

import com.google.inject.Inject;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Browser;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.sankuai.xm.chatkit.msg.view.ChatMsgAvatarClickListener;
import com.sankuai.xm.chatkit.msg.view.ChatMsgLongClickListener;
import com.sankuai.xm.chatkit.msg.view.ChatMsgObjectLongClickListener;
import com.sankuai.xm.chatkit.msg.view.ChatMsgTextLongClickListener;
import com.sankuai.xm.chatkit.msg.view.ChatTextMsgView;
import com.sankuai.xm.chatkit.msg.view.ExtraConfig;
import com.sankuai.xmpp.MUChatActivity;
import com.sankuai.xmpp.WebViewActivity;
import com.sankuai.xmpp.download.FileDownloadManager;
import com.sankuai.xmpp.download.DownloadRequest;
import com.sankuai.xmpp.message.MessageFragment;
import com.sankuai.xmpp.message.processor.text.LinkTextProcessor;
import com.sankuai.xmpp.utils.ClipboardUtils;
import com.sankuai.xmpp.utils.DialogUtils;
import com.sankuai.xmpp.utils.FileUtils;
import com.sankuai.xmpp.views.ActionSheetDialog;
import com.sankuai.xmpp.views.OnItemSelectListener;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import roboguice.RoboGuice;

import unnamed.CallDirection;
import unnamed.ChatKitTextInfo;
import unnamed.ChatMessage;
import unnamed.ChatMessageController;
import unnamed.ChatMsgInfo;
import unnamed.ChatSession;
import unnamed.ChatType;
import unnamed.CollectResultEvent;
import unnamed.IntentHandler;
import unnamed.ItemByTime;
import unnamed.MessageState;
import unnamed.ResultStatus;
import unnamed.StoragePaths;
import unnamed.Subscribe;
import unnamed.TextSpan;
import unnamed.ViewFactory;

public class TextMessageFragment extends MessageFragment implements ViewFactory, IntentHandler, ChatMsgAvatarClickListener, ChatMsgLongClickListener, ChatMsgTextLongClickListener, ChatMsgObjectLongClickListener {
    @Inject
    private LinkTextProcessor mMarkupParser;
    @Inject
    ChatMessageController messageController;

    @Override
    public void onStart() {
        super.onStart();
        uiBus.register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        uiBus.unregister(this);
    }

    @Override
    protected void handleMessageLongPress(final ChatMessage message) {
        final boolean isRecallable;
        final boolean isFailed;
        // Messages in STATE_SENT get no menu at all.
        if (message == null || message.getState() == MessageState.STATE_SENT) {
            return;
        }
        MessageState state = message.getState();
        // Canceling and forbidden messages are treated like failed ones and get the failure menu.
        isFailed = state == MessageState.STATE_FAIL || state == MessageState.STATE_CANCELING
                || state == MessageState.STATE_FORBIDDEN;
        isRecallable = isRecallable(message);
        getDirection(message);

        String name = getDisplayName(message.getId());
        // There are three item arrays: one for failed messages, one for recallable ones and one
        // for the rest. Positions 2 and 3 below act differently depending on which array is shown.
        int resLongPress = isFailed ?
                2131558429 :
                (isRecallable ? 2131558428 : 2131558427);
        final String[] items = getActivity().getResources().getStringArray(resLongPress);
        AlertDialog dlg = new AlertDialog.Builder(getActivity())
                .setTitle(name)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                //转发
                                startForward(message);
                                break;
                            case 1:
                                // 拷贝全文
                                copyFullText(message);
                                break;
                            case 2:
                                // For failed messages position 2 posts a session event; otherwise
                                // it resends the text via resendText.
                                if (isFailed) {
                                    postSessionEvent(message.getUuid(), message.getId().getChatType());
                                } else {
                                    resendText(message);
                                }
                                break;
                            case 3:
                                // Position 3 posts a topic event when the message failed, requests
                                // a recall when the message is recallable, and otherwise starts
                                // multi-select.
                                if (isFailed) {
                                    postTopicEvent(message.getUuid(), message.getId().getChatType());
                                } else {
                                    if (isRecallable) {
                                        requestRecall(message, message.getId().getChatType());
                                    } else {
                                        startMultiSelect(message);
                                    }
                                }
                                break;
                            case 4:
                                // Position 4 acts only when its label equals this fixed string.
                                if ("更多".equals(items[which])) {
                                    startMultiSelect(message);
                                }
                                break;
                        }
                    }
                }).create();
        dlg.setCanceledOnTouchOutside(true);
        DialogUtils.setNotFocusable(dlg);
        dlg.show();

    }

    @Override
    public void startForward(ChatMessage message) {
        // For a text attachment, the stored copy from messageController replaces the in-memory
        // message when one is found; otherwise the passed message is forwarded as is.
        if (isTextAttachment(message)) {
            ChatMessage dbMsg = messageController.findMessage(message.getUuid(), message.getId().getChatType());
            if (dbMsg != null) {
                message = dbMsg;
            }
        }
        super.startForward(message);
    }

    /**
     * 拷贝全文
     */
    public void copyFullText(final ChatMessage message) {
        // 从长按弹出框中选择 "拷贝全文", 来拷贝"全文"
        if (isTextAttachment(message)) {
            String path = null;
            String url = null;
            // The session-id JSON may hold a local path and a download url. Malformed JSON ends
            // the copy silently, with no toast.
            try {
                JSONObject amrInfo = new JSONObject(message.getSessionId());
                if (amrInfo.has("path")) {
                    path = amrInfo.getString("path");
                }
                if (amrInfo.has("url")) {
                    url = amrInfo.getString("url");
                }
            } catch (JSONException e) {
                return;
            }
            // The local file is tried only for outgoing messages. If it is unreadable and the
            // message is not STATE_ACK, the copy stops with a failure toast; an acknowledged
            // message falls through to the url.
            if (path != null && getDirection(message) == CallDirection.DIRECTION_OUT) { // 在本地找到全文
                File txtFile = new File(path);
                if (txtFile.exists() && txtFile.canRead()) {
                    ClipboardUtils.copyToClipboard(getActivity(), FileUtils.readTextFromFile(txtFile));
                    Toast.makeText(getActivity(), "已复制全文", Toast.LENGTH_LONG).show();
                    return;
                } else if (message.getState() != MessageState.STATE_ACK) { // 根据消息状态判断是否能够下载
                    Toast.makeText(getActivity(), "无法复制全文", Toast.LENGTH_LONG).show();
                    return;
                }
            }
            if (url != null) {
                // The cache name is the url's String.hashCode plus ".txt", which may be negative,
                // such as "-42.txt". bindView uses the same rule, so the two must change together.
                File savePath = new File(StoragePaths.getDir("files"), url.hashCode() + ".txt");
                if (savePath.exists() && savePath.canRead()) {
                    ClipboardUtils.copyToClipboard(getActivity(), FileUtils.readTextFromFile(savePath));
                    Toast.makeText(getActivity(), "已复制全文", Toast.LENGTH_LONG).show();
                } else {
                    final FileDownloadManager downloadManager = RoboGuice.getInjector(getActivity())
                            .getInstance(FileDownloadManager.class);
                    // When the cached file is missing, a download is queued and the user is asked
                    // to retry. This call does not wait for the download.
                    downloadManager.enqueue(new DownloadRequest(url, savePath.getPath(), null));
                    Toast.makeText(getActivity(), "复制失败,请稍后重试", Toast.LENGTH_LONG).show();
                }
            }
        } else {
            // Plain messages copy the TextSpan text, with no toast.
            String copyContent = ((TextSpan) message.getBody()).text;
            ClipboardUtils.copyToClipboard(getActivity(), copyContent);
        }
    }


    @Override
    public Integer getViewType() {
        return 1;
    }

    @Override
    public View createView(ChatMessage line, CallDirection dir) {
        final ChatTextMsgView chatMsgView = new ChatTextMsgView(getActivity(), getDirectionOffset(dir));
        // The markup processor reaches the text view as the config's extra.
        chatMsgView.setCustomizingConfig(configureChatView(new ExtraConfig()).setExtra(mMarkupParser));
        return chatMsgView;
    }

    @Override
    public void bindView(View view, ChatMessage cm, CallDirection dir) {
        // Prefetches the attachment's full text into the same cache path that copyFullText reads,
        // only when no file exists there yet.
        if (isTextAttachment(cm)) {
            String url = getAttachmentUrl(cm);
            if (url != null) {
                File savePath = new File(StoragePaths.getDir("files"), url.hashCode() + ".txt");
                if (!savePath.exists()) {
                    final FileDownloadManager downloadManager = RoboGuice.getInjector(getActivity())
                            .getInstance(FileDownloadManager.class);
                    downloadManager.enqueue(new DownloadRequest(url, savePath.getPath(), null));
                }
            }
        }
        bindAvatar(view, cm, dir);
        // The tag holds the message so the long-click callbacks can read it back via getTag().
        view.setTag(cm);
        ChatMsgInfo msg = new ChatMsgInfo();
        msg.updateTime = cm.getSequence();
        msg.status = getStateCode(cm.getState());
        msg.extra = cm.getSessionId();
        ChatTextMsgView chatMsgView = (ChatTextMsgView) view;
        chatMsgView.setOnMsgLongClickListener(this);
        chatMsgView.setOnMsgClickListener(this);
        chatMsgView.setOnTextLinkClickListener(this);
        chatMsgView.setOnTextLinkLongClickListener(this);

        // Only the bold flag, font name, font size and text are copied from the TextSpan into the
        // view's payload.
        ChatKitTextInfo txtInfo = new ChatKitTextInfo();
        TextSpan span = (TextSpan) cm.getBody();
        txtInfo.bold = span.bold;
        txtInfo.fontName = span.fontName;
        txtInfo.fontSize = span.fontSize;
        txtInfo.text = span.text;
        msg.payload = txtInfo;

        chatMsgView.setMessage(msg);
    }

    /**
     * Returns true only when the session-id string parses as JSON with style "text" and a
     * non-empty url. A missing style key or bad JSON throws JSONException and yields false.
     */
    private boolean isTextAttachment(ChatMessage message) {
        String extendStr = message.getSessionId();
        if (!TextUtils.isEmpty(extendStr)) {
            try {
                String style = new JSONObject(extendStr).getString("style");
                return "text".equals(style) && !TextUtils.isEmpty(getAttachmentUrl(message));
            } catch (JSONException e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Returns null when the session-id string is not JSON or has no url key.
     */
    private String getAttachmentUrl(ChatMessage message) {
        try {
            String extendStr = message.getSessionId();
            JSONObject jsonObject = new JSONObject(extendStr);
            return jsonObject.getString("url");
        } catch (JSONException e) {
        }
        return null;
    }

    private void showPhoneDialog(final String telUri) {
        final ActionSheetDialog actionSheet = new ActionSheetDialog(getActivity());
        // Strips the "tel:" prefix, so "tel:12345" yields "12345" for the title, the clipboard and
        // the contact form.
        final String number = telUri.substring("tel:".length(), telUri.length());

        actionSheet.setTitle(number + " 可能是一个号码，你可以");
        String[] items = getActivity().getResources().getStringArray(2131558403);
        actionSheet.setItems(items);
        actionSheet.setOnItemSelectListener(new OnItemSelectListener() {
            @Override
            public void onItemSelected(int position) {
                switch (position) {
                    case 0:
                        // Position 0 dials directly with ACTION_CALL, using the original tel: URI.
                        Intent call = new Intent(Intent.ACTION_CALL, Uri.parse(telUri));
                        getActivity().startActivity(call);
                        break;
                    case 1:
                        ClipboardUtils.copyToClipboard(getActivity(), number);
                        Toast.makeText(getActivity(), 2131231443, Toast.LENGTH_SHORT).show();
                        break;
                    case 2:
                        // Any failure to open the contact editor is ignored.
                        try {
                            Intent newPerson = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
                            newPerson.putExtra(ContactsContract.Intents.Insert.PHONE, number);
                            startActivity(newPerson);
                        } catch (Exception e) {
                        }

                        break;
                }
                // Runs after every position, including ones outside 0–2, so the sheet closes on
                // any selection.
                actionSheet.dismiss();
            }
        });
        actionSheet.show();
    }


    @Override
    public String getName() {
        // The MIME type this handler accepts for shared content.
        return "text/plain";
    }

    @Override
    public void handleIntent(Intent intent, ChatSession id) {
        // Builds an outgoing text message (direction 1) from EXTRA_TEXT and posts it to
        // backgroundBus wrapped in an ItemByTime.
        String txt = intent.getStringExtra(Intent.EXTRA_TEXT);
        ItemByTime item = new ItemByTime();
        ChatMessage msg = new ChatMessage();
        msg.setId(id);
        TextSpan span = new TextSpan();
        span.text = txt;
        msg.setBody(span);
        msg.setDirection(1);
        // Group chats opened from MUChatActivity also carry the group name as the message extra.
        if (id != null && ChatType.groupchat == id.getChatType()
                && getActivity() instanceof MUChatActivity) {
            msg.setExtra(((MUChatActivity) getActivity()).getGroupName());
        }
        item.entry = msg;
        backgroundBus.post(item);
    }

    public void resendText(ChatMessage chatMessage) {
        if (chatMessage != null) {
            String txt = ((TextSpan) chatMessage.getBody()).text;
            ChatSession id =  chatMessage.getId();
            // Posts a collect request of type 1 on a fresh copy of the session. onMesageCollect
            // shows a toast only for results of that type.
            postCollectRequest(new ChatSession(id.getLocalId(),id.getRemoteId(),id.getAppId(),id.getChatType(), id.getChannelId()), txt, 1);
        }
    }

    @Subscribe
    public void onMesageCollect(CollectResultEvent data) {
        if (data == null) {
            return;
        }

        // Results of other types are ignored here.
        if (data.type == 1) {
            if (data.status == ResultStatus.SUCCESS) {
                Toast.makeText(getActivity(), 2131230830, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), 2131230829, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Avatar taps do nothing for text messages.
     */
    @Override
    public void onAvatarClick(View avatarView) {
    }


    @Override
    public void onMsgLongClick(View msgView) {
        handleMessageLongPress((ChatMessage) msgView.getTag());
    }

    @Override
    public boolean onTextLongClick(View msgView, String value) {
        // Returns true when the value was handled. http and https values open in WebViewActivity,
        // tel: values open the phone sheet, and the custom scheme opens via ACTION_VIEW. Anything
        // else returns false to the caller.
        if (value != null && ((value.startsWith("http://") || value.startsWith("https://")))) {
            Intent intent = new Intent(getActivity(), WebViewActivity.class);
            intent.putExtra("link_url", value);
            getActivity().startActivity(intent);
            return true;
        } else if (value != null && value.startsWith("tel:")) {
            showPhoneDialog(value);
            return true;
        } else if (value.startsWith("mtdaxiang://")) {
            try {
                Uri uri = Uri.parse(value);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.putExtra(Browser.EXTRA_APPLICATION_ID, getActivity().getPackageName());
                getActivity().startActivity(intent);
            } catch (ActivityNotFoundException anf) {
                Uri uri = Uri.parse(value);
                String backupUrl = uri.getQueryParameter("backupUrl");
                if (!TextUtils.isEmpty(backupUrl)) {
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("link_url", backupUrl);
                    getActivity().startActivity(intent);
                }
                anf.printStackTrace();
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean onObjectLongClick(View msgView, Object object) {
        // Long presses on embedded objects open the same message menu and are always reported as
        // consumed.
        handleMessageLongPress((ChatMessage) msgView.getTag());
        return true;
    }
}

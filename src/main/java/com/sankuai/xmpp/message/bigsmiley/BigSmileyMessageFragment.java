/*
 * Renders big-smiley chat messages and handles their long-press menu. createView builds a
 * ChatEmotionMsgView, and bindView fills it from the message's EmotionBody. The icon comes from a
 * locally registered smiley group when that group has the drawable; otherwise the image is fetched
 * from a URL built from the encoded category and name. bindView stores the ChatMessage as the
 * view's tag, which onMsgLongClick reads back to open handleMessageLongPress. The menu's items
 * come from one of three string arrays, chosen by failure and recall state, and each tap is
 * handled by its position.
 */
package com.sankuai.xmpp.message.bigsmiley;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.sankuai.xm.chatkit.msg.view.BaseConfig;
import com.sankuai.xm.chatkit.msg.view.ChatEmotionMsgView;
import com.sankuai.xm.chatkit.msg.view.ChatMsgAvatarClickListener;
import com.sankuai.xm.chatkit.msg.view.ChatMsgLongClickListener;
import com.sankuai.xmpp.R;
import com.sankuai.xmpp.SelectPeersActivity;
import com.sankuai.xmpp.message.MessageFragment;
import com.sankuai.xmpp.utils.DialogUtils;

import roboguice.RoboGuice;

import unnamed.CallDirection;
import unnamed.EmotionBody;
import unnamed.ChatMessage;
import unnamed.ChatPanelManager;
import unnamed.ChatMsgInfo;
import unnamed.ImageLoadCallback;
import unnamed.ImageLoader;
import unnamed.MessageState;
import unnamed.EmotionMsgInfo;
import unnamed.SmileyGroup;
import unnamed.ViewFactory;

public class BigSmileyMessageFragment extends MessageFragment implements ViewFactory, ChatMsgAvatarClickListener, ChatMsgLongClickListener {

    @Override
    public Integer getViewType() {
        return 11;
    }

    @Override
    public View createView(ChatMessage cm, CallDirection direction) {
        ChatEmotionMsgView msgView = new ChatEmotionMsgView(getActivity(), getDirectionOffset(direction));
        BaseConfig config = new BaseConfig();
        msgView.setCustomizingConfig(configureChatView(config));
        return msgView;
    }

    @Override
    public void bindView(View view, ChatMessage cm, CallDirection direction) {
        bindAvatar(view, cm, direction);
        // The tag is how onMsgLongClick recovers the message, so it is set before the listeners
        // are attached.
        view.setTag(cm);
        ChatMsgInfo msgInfo = new ChatMsgInfo();
        // msgInfo carries the sequence as update time, a status code derived from the message
        // state, and the session id as extra.
        msgInfo.updateTime = cm.getSequence();
        msgInfo.status = getStateCode(cm.getState());
        msgInfo.extra = cm.getSessionId();
        final EmotionMsgInfo pluginInfo = new EmotionMsgInfo();
        msgInfo.payload = pluginInfo;
        ChatEmotionMsgView chatEmotionMsgView = (ChatEmotionMsgView) view;
        // The body must be an EmotionBody; any other body throws ClassCastException here.
        EmotionBody body = (EmotionBody) cm.getBody();
        String pack = body.category;
        String smileyId = body.name;
        boolean setIcon = false;
        // A local hit needs both a group for the category and a drawable for the name; a miss in
        // either leaves setIcon false and falls to the network path.
        SmileyGroup group = ChatPanelManager.getInstance(getActivity()).getNamedSmiley(pack);
        if (group != null) {
            Drawable icon = group.provider.getDrawable(smileyId);
            if (icon != null) {
                setIcon = true;
                pluginInfo.icon = icon;
            }
        }
        if (!setIcon) {
            // Both parts go through Uri.encode, so a name such as a b becomes a%20b in the path.
            loadSmileyImage(chatEmotionMsgView.emotionView, "http://static.example/emotion/" + Uri.encode(pack) + "/" + Uri.encode(smileyId));
        }
        chatEmotionMsgView.setOnMsgLongClickListener(this);
        chatEmotionMsgView.setOnMsgClickListener(this);
        chatEmotionMsgView.setMessage(msgInfo);
    }

    /**
     * Hides and blanks the view and clears it in the loader before starting the load; the view is
     * shown again whether the load succeeds or fails.
     */
    private void loadSmileyImage(final ImageView imageView, String url) {
        imageView.setVisibility(View.GONE);
        imageView.setImageBitmap(null);
        ImageLoader imageLoader = RoboGuice.getInjector(getActivity()).getInstance(ImageLoader.class);
        imageLoader.clear(imageView);
        imageLoader.load(url).placeholder(R.drawable.d003_di).skipCache().into(imageView, new ImageLoadCallback() {
            @Override
            public void onLoadSuccess() {
                imageView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadFailed() {
                imageView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    protected void handleMessageLongPress(final ChatMessage message) {
        MessageState state = message.getState();
        // Cancelling and forbidden states count as failed too, which selects
        // copy_recall_resend_delete_dialog; otherwise a recallable message gets
        // copy_recall_dialog, else copy_dialog_web.
        final boolean failed = state == MessageState.STATE_FAIL || state == MessageState.STATE_CANCELING || state == MessageState.STATE_FORBIDDEN;
        final boolean recall = isRecallable(message);
        getDirection(message);
        String title = getDisplayName(message.getId());
        final String[] items = getActivity().getResources().getStringArray(failed ? R.array.copy_recall_resend_delete_dialog : recall ? R.array.copy_recall_dialog : R.array.copy_dialog_web);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        AlertDialog alert = builder.setTitle(title).setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Position 0 always forwards; positions 1 to 3 first compare the item's text with
                // a fixed literal and start multi-select on a match, so one index means different
                // actions in different arrays.
                switch (which) {
                    case 0: {
                        // Forwarding hands the body, the direction and, when present, the session
                        // id to SelectPeersActivity.
                        Intent FordwardIntent = new Intent(getActivity(), SelectPeersActivity.class);
                        FordwardIntent.setAction("com.sankuai.xmpp.FORWARD");

                        Bundle bundle = new Bundle();
                        bundle.putSerializable("content", message.getBody());
                        bundle.putInt("msg_type", message.getDirection());
                        if (message.getSessionId() != null) {
                            bundle.putString("extend", message.getSessionId());
                        }

                        FordwardIntent.putExtras(bundle);
                        startActivity(FordwardIntent);
                        getActivity().overridePendingTransition(R.anim.mtalk_push_left_in, android.R.anim.fade_out);
                        break;
                    }
                    case 1: {
                        String action = items[which];
                        if ("更多".equals(action)) {
                            startMultiSelect(message);
                            break;
                        }
                        // Position 1 without the literal calls postSessionEvent for a failed
                        // message and requestRecall for any other.
                        if (failed) {
                            postSessionEvent(message.getUuid(), message.getId().getChatType());
                            break;
                        }
                        requestRecall(message, message.getId().getChatType());
                        break;
                    }
                    case 2: {
                        String action = items[which];
                        if ("更多".equals(action)) {
                            startMultiSelect(message);
                            break;
                        }
                        // Position 2 without the literal posts a topic event for the message uuid.
                        postTopicEvent(message.getUuid(), message.getId().getChatType());
                        break;
                    }
                    case 3: {
                        String action = items[which];
                        if ("更多".equals(action)) {
                            startMultiSelect(message);
                        }
                        break;
                    }
                }
            }
        }).create();
        // The dialog closes on an outside touch and is made non-focusable before it is shown.
        alert.setCanceledOnTouchOutside(true);
        DialogUtils.setNotFocusable(alert);
        alert.show();
    }

    /**
     * Avatar clicks do nothing for these messages.
     */
    @Override
    public void onAvatarClick(View view) {
    }

    @Override
    public void onMsgLongClick(View view) {
        // Depends on bindView having set the ChatMessage as the tag; a tag of another type would
        // throw ClassCastException.
        handleMessageLongPress((ChatMessage) view.getTag());
    }
}

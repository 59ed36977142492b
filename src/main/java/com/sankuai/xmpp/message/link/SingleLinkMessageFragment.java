/*
 * Renders link messages in the chat list and handles clicks on them. createView picks one of two
 * view classes depending on whether the message is a public-chat message whose sender and receiver
 * uid match. bindView copies the LinkBody fields into a CustomLinkInfo for that view and stores
 * the message as the view tag. The click callbacks read that tag back, either to open the link in
 * WebViewActivity or to show a long-press menu whose first item forwards the message.
 */
package com.sankuai.xmpp.message.link;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sankuai.xm.chatkit.msg.view.BaseChatMsgView;
import com.sankuai.xm.chatkit.msg.view.BaseConfig;
import com.sankuai.xm.chatkit.msg.view.ChatLinkMsgView;
import com.sankuai.xm.chatkit.msg.view.ChatMsgAvatarClickListener;
import com.sankuai.xm.chatkit.msg.view.ChatMsgLongClickListener;
import com.sankuai.xm.chatkit.msg.view.ChatSingleLinkMsgView;
import com.sankuai.xm.chatkit.msg.view.TextSizeConfig;
import com.sankuai.xmpp.R;
import com.sankuai.xmpp.SelectPeersActivity;
import com.sankuai.xmpp.WebViewActivity;
import com.sankuai.xmpp.message.MessageFragment;
import com.sankuai.xmpp.utils.DialogUtils;

import unnamed.CallDirection;
import unnamed.ChatMessage;
import unnamed.ChatMsgInfo;
import unnamed.ChatType;
import unnamed.CustomLinkInfo;
import unnamed.LinkBody;
import unnamed.MessageBody2;
import unnamed.MessageState;
import unnamed.ViewFactory;

public class SingleLinkMessageFragment extends MessageFragment implements ViewFactory, ChatMsgAvatarClickListener, ChatMsgLongClickListener {

    @Override
    protected void handleMessageLongPress(final ChatMessage message) {
        // Long clicks on views that have no bound message arrive here as null and are ignored.
        if (null == message) {
            return;
        }

        Context context = getActivity();
        getDirection(message);
        String title = getDisplayName(message.getId());
        String[] items;
        boolean isFail = message.getState() == MessageState.STATE_FAIL;
        // Failed messages get a different item array. Items 1 and 2 act only when the message
        // failed, so for a sent message choosing them just closes the dialog.
        int itemsId = isFail ? R.array.dlg_long_press_msg_items_ex : R.array.dlg_long_press_msg_items;

        items = getActivity().getResources().getStringArray(itemsId);

        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setItems(items, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            // Item 0 forwards the message: the body, the direction and, when
                            // present, the session id travel as extras to SelectPeersActivity.
                            case 0:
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
                                getActivity().overridePendingTransition(R.anim.menu_in, android.R.anim.fade_out);

                                break;
                            case 1:
                                if (isFail) {
                                    postSessionEvent(message.getUuid(), message.getId().getChatType());
                                }
                                break;
                            case 2:
                                if (isFail) {
                                    postTopicEvent(message.getUuid(), message.getId().getChatType());
                                }
                                break;
                        }
                    }
                })
                .create();

        // Touching outside the dialog dismisses the menu without choosing an item.
        dialog.setCanceledOnTouchOutside(true);
        DialogUtils.setNotFocusable(dialog);
        dialog.show();
    }

    @Override
    public Integer getViewType() {
        // openWebView also sends this value as the body_type extra.
        return 6;
    }

    @Override
    public View createView(ChatMessage message, CallDirection direction) {
        BaseChatMsgView view;
        // bindView runs the same test and casts the view to the class chosen here, so both methods
        // must classify a message the same way.
        if (isPubChatMessage(message)) {
            view = new ChatSingleLinkMsgView(getActivity(), getDirectionOffset(direction));
            ((ChatSingleLinkMsgView) view).setCustomizingConfig(configureChatView(new TextSizeConfig()).setSize(5));
        } else {
            view = new ChatLinkMsgView(getActivity(), getDirectionOffset(direction));
            ((ChatLinkMsgView) view).setCustomizingConfig(configureChatView(new BaseConfig()));
        }
        return view;
    }

    @Override
    public void bindView(View view, ChatMessage message, CallDirection direction) {
        // onAvatarClick and onMsgLongClick read the message back from this tag.
        view.setTag(message);
        ChatMsgInfo msgInfo = new ChatMsgInfo();
        msgInfo.updateTime = message.getSequence();
        msgInfo.status = getStateCode(message.getState());
        msgInfo.extra = message.getSessionId();
        CustomLinkInfo linkInfo = new CustomLinkInfo();
        msgInfo.payload = linkInfo;
        // Any body that is not a LinkBody throws ClassCastException here.
        LinkBody body = (LinkBody) message.getBody();

        linkInfo.description = body.content;
        linkInfo.url = body.image;
        linkInfo.imageUrl = body.link;
        linkInfo.title = body.title;


        if (isPubChatMessage(message)) {
            ChatSingleLinkMsgView linkMsgView = (ChatSingleLinkMsgView) view;
            linkMsgView.setOnMsgLongClickListener(this);
            linkMsgView.setOnMsgClickListener(this);
            linkMsgView.setMessage(msgInfo);
        } else {
            // Only the non-public branch binds an avatar.
            bindAvatar(view, message, direction);
            ChatLinkMsgView linkMsgView = (ChatLinkMsgView) view;
            linkMsgView.setOnMsgLongClickListener(this);
            linkMsgView.setOnMsgClickListener(this);
            linkMsgView.setMessage(msgInfo);
        }
    }

    protected void openWebView(String title, String link, MessageBody2 body) {
        // With a null link nothing is opened.
        if (link != null) {
            Intent webViewIntent = new Intent(getActivity(), WebViewActivity.class);
            webViewIntent.putExtra("title", title);
            webViewIntent.putExtra("link_url", link);
            webViewIntent.putExtra("body", body);
            webViewIntent.putExtra("body_type", getViewType());
            startActivity(webViewIntent);
        }
    }

    private boolean isPubChatMessage(ChatMessage message) {
        // True only for pubchat messages whose sender uid equals the receiver uid.
        return (message.getId().getChatType() == ChatType.pubchat && message.getId().getFromUid() == message.getId().getToUid());
    }

    @Override
    public void onAvatarClick(View v) {
        ChatMessage msg = (ChatMessage) v.getTag();
        // Only messages whose direction is 6 open the web view. Any other direction, or a null
        // body, makes the click do nothing.
        if (msg != null && msg.getDirection() == 6) {
            LinkBody body = (LinkBody) msg.getBody();
            if (body != null) {
                openWebView(body.title, body.link, body);
            }
        }
    }

    @Override
    public void onMsgLongClick(View v) {
        ChatMessage msg = (ChatMessage) v.getTag();
        // The tag may be null, in which case handleMessageLongPress returns without showing
        // anything.
        handleMessageLongPress(msg);
    }
}

/*
 * Renders rich-text template messages as view type 13 in a chat list and handles taps and long
 * presses on them. createView builds a ChatCustomMsgView configured with the injected link
 * processor and disabled via setEnabled(false). bindView fills a ChatMsgInfo whose payload is a
 * CalendarDetailInfo carrying the RichTextBody fields, and registers this fragment as the view's
 * click, long-click and link listener. Avatar taps and link taps both go through openLink, which
 * chooses between the in-app web view and an external ACTION_VIEW intent. Long presses open a
 * dialog offering forward and, for failed messages, session and topic events.
 */
package com.sankuai.xmpp.message.template;

import com.google.inject.Inject;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Browser;
import android.text.TextUtils;
import android.view.View;

import com.sankuai.xm.chatkit.msg.view.ChatCustomMsgView;
import com.sankuai.xm.chatkit.msg.view.ChatMsgAvatarClickListener;
import com.sankuai.xm.chatkit.msg.view.ChatMsgLinkClickListener;
import com.sankuai.xm.chatkit.msg.view.ChatMsgLongClickListener;
import com.sankuai.xm.chatkit.msg.view.ContentConfig;
import com.sankuai.xmpp.SelectPeersActivity;
import com.sankuai.xmpp.WebViewActivity;
import com.sankuai.xmpp.message.MessageFragment;
import com.sankuai.xmpp.message.processor.text.LinkTextProcessor;
import com.sankuai.xmpp.utils.DialogUtils;

import unnamed.CalendarDetailInfo;
import unnamed.CallDirection;
import unnamed.ChatMessage;
import unnamed.ChatMsgInfo;
import unnamed.MessageState;
import unnamed.RichTextBody;
import unnamed.ViewFactory;

public class TemplateMessageFragment extends MessageFragment implements ViewFactory, ChatMsgAvatarClickListener, ChatMsgLongClickListener, ChatMsgLinkClickListener {
    @Inject
    private LinkTextProcessor mMarkupParser;

    /**
     * Identifies this factory's views among the ViewFactory implementations; the plain-text
     * factory returns 1.
     */
    @Override
    public Integer getViewType() {
        return 13;
    }

    @Override
    public View createView(ChatMessage line, CallDirection dir) {
        final ChatCustomMsgView chatMsgView = new ChatCustomMsgView(getActivity(), getDirectionOffset(dir));
        // The markup processor reaches the view as the config's extra.
        chatMsgView.setCustomizingConfig(configureChatView(new ContentConfig()).setExtra(mMarkupParser).setEnabled(false));
        return chatMsgView;
    }

    @Override
    public void bindView(View view, ChatMessage line, CallDirection dir) {
        bindAvatar(view, line, dir);
        // The tag holds the message so listener callbacks such as onMsgLongClick can read it back
        // via getTag().
        view.setTag(line);
        ChatMsgInfo template = new ChatMsgInfo();
        template.updateTime = line.getSequence();
        template.status = getStateCode(line.getState());
        template.extra = line.getSessionId();
        // The rich-text fields are packed into a CalendarDetailInfo under unrelated names:
        // content→location, title→endTime, link→members, linkDescription→remind and tag→beginTime.
        // This pairing is the only link between body fields and payload fields.
        CalendarDetailInfo info = new CalendarDetailInfo();
        template.payload = info;
        ChatCustomMsgView customMsgView = (ChatCustomMsgView) view;
        // Assumes every message bound here carries a RichTextBody; any other body type throws
        // ClassCastException.
        RichTextBody body = (RichTextBody) line.getBody();
        info.location = body.content;
        info.endTime = body.title;
        info.members = body.link;
        info.remind = body.linkDescription;
        info.beginTime = body.tag;
        customMsgView.setOnMsgClickListener(this);
        customMsgView.setOnMsgLongClickListener(this);
        customMsgView.setOnCustomLinkClickListener(this);
        customMsgView.setMessage(template);
    }

    @Override
    protected void handleMessageLongPress(final ChatMessage message) {
        if (message == null) {
            return;
        }

        // Chooses one of two item arrays by failure state. Positions 1 and 2 below do anything
        // only when the message failed.
        final boolean isFailed = message.getState() == MessageState.STATE_FAIL;
        int resLongPress = isFailed ? 2131558425 : 2131558424;
        final String[] items = getActivity().getResources().getStringArray(resLongPress);

        String name = getDisplayName(message.getId());
        AlertDialog dlg = new AlertDialog.Builder(getActivity())
                .setTitle(name)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                // Forward hands SelectPeersActivity the body, the direction and,
                                // when present, the session id string, all under fixed keys, with
                                // the FORWARD action.
                                Intent intent = new Intent(getActivity(), SelectPeersActivity.class);
                                intent.setAction("com.sankuai.xmpp.FORWARD");
                                Bundle bd = new Bundle();
                                bd.putSerializable("content", message.getBody());
                                bd.putInt("msg_type", message.getDirection());
                                if (message.getSessionId() != null) {
                                    bd.putString("extend", message.getSessionId());
                                }
                                intent.putExtras(bd);
                                startActivity(intent);
                                getActivity().overridePendingTransition(2131034127, android.R.anim.fade_out);
                                break;
                            case 1:
                                if (isFailed) {
                                    postSessionEvent(message.getUuid(), message.getId().getChatType());
                                }
                                break;
                            case 2:
                                if (isFailed) {
                                    postTopicEvent(message.getUuid(), message.getId().getChatType());
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }).create();
        // Tapping outside cancels the dialog, and DialogUtils.setNotFocusable is applied before it
        // is shown.
        dlg.setCanceledOnTouchOutside(true);
        DialogUtils.setNotFocusable(dlg);
        dlg.show();
    }


    @Override
    public void onAvatarClick(View avatarView) {
        // Expects the clicked view's tag to be a ChatMessage with a RichTextBody; the avatar opens
        // that body's link.
        ChatMessage message = (ChatMessage) avatarView.getTag();
        openLink(((RichTextBody) message.getBody()).link);
    }

    @Override
    public void onMsgLongClick(View msgView) {
        handleMessageLongPress((ChatMessage) msgView.getTag());
    }


    @Override
    public void onLinkClick(View msgView, String url, String linkKey) {
        openLink(url);
    }

    /**
     * Null or empty links do nothing. http and https links open in WebViewActivity. Any other
     * string goes to the system via ACTION_VIEW, tagged with this app's package name.
     */
    private void openLink(String link) {
        if (!TextUtils.isEmpty(link)) {
            if (link.startsWith("http://") || link.startsWith("https://")) {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("link_url", link);
                getActivity().startActivity(intent);
            } else {
                try {
                    Uri uri = Uri.parse(link);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.putExtra(Browser.EXTRA_APPLICATION_ID, getActivity().getPackageName());
                    getActivity().startActivity(intent);
                } catch (Exception e) {
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("link_url", "http://portal.example/app/");
                    getActivity().startActivity(intent);
                }
            }
        }
    }


}

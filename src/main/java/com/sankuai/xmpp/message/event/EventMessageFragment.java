/*
 * Renders event text messages that hold tappable links, and turns a long press on one specific
 * link form into starring a contact. createView builds one LinkProcessor on first use and shares
 * it across every view. bindView copies the TextBody's text and type into a ChatKitEventInfo.
 * onLinkLongClick reads a uid from the link, checks it against the RosterController and posts an
 * UpdateRosterFlagRequest on backgroundBus. A long press on the message itself does nothing.
 */
package com.sankuai.xmpp.message.event;

import com.google.inject.Inject;

import android.net.Uri;
import android.view.View;

import com.sankuai.xm.chatkit.msg.view.AvatarConfig;
import com.sankuai.xm.chatkit.msg.view.ChatEventMsgView;
import com.sankuai.xm.chatkit.msg.view.ChatMsgLinkLongClickListener;
import com.sankuai.xmpp.R;
import com.sankuai.xmpp.message.MessageFragment;
import com.sankuai.xmpp.message.processor.text.LinkProcessor;
import com.sankuai.xmpp.utils.ToastUtils;

import unnamed.CallDirection;
import unnamed.ChatMessage;
import unnamed.ChatMsgInfo;
import unnamed.StatisticsTrackerProvider;
import unnamed.RosterController;
import unnamed.ChatKitEventInfo;
import unnamed.TextBody;
import unnamed.UpdateRosterFlagRequest;
import unnamed.ViewFactory;

public class EventMessageFragment extends MessageFragment implements ViewFactory, ChatMsgLinkLongClickListener {
    private LinkProcessor linkProcessor;

    @Override
	public Integer getViewType() {
		return 12;
	}

	@Override
	public View createView(ChatMessage msg, CallDirection callDirection) {
        // The processor is made only once per fragment and reused, so the link color is read from
        // resources just the first time.
        if (linkProcessor == null) {
            linkProcessor = new LinkProcessor();
            linkProcessor.setEnabled(true);
            linkProcessor.setLinkColor(getResources().getColor(R.color.text_hyperlink_color));
        }
        ChatEventMsgView msgView = new ChatEventMsgView(getActivity(), getDirectionOffset(callDirection));
        msgView.setCustomizingConfig(configureChatView(new AvatarConfig()).setAvatar(linkProcessor));
		return msgView;
	}

	@Override
	public void bindView(View view, ChatMessage message, CallDirection callDirection) {
        // The message is stored on the view as its tag, as the other message fragments do.
        view.setTag(message);

        ChatMsgInfo chatMsgInfo = new ChatMsgInfo();
        chatMsgInfo.updateTime = message.getSequence();
        chatMsgInfo.status = getStateCode(message.getState());
        chatMsgInfo.extra = message.getSessionId();

        ChatKitEventInfo payload = new ChatKitEventInfo();
        chatMsgInfo.payload = payload;

        ChatEventMsgView smileyView = (ChatEventMsgView) view;

        // This assumes a TextBody; any other body type throws a ClassCastException.
        TextBody body = (TextBody) message.getBody();
        payload.value = body.text;
        payload.name = body.type;

        // Only the link listener is set, so long presses elsewhere on the message have no handler
        // here.
        smileyView.setOnTextLinkClickListener(this);
        smileyView.setMessage(chatMsgInfo);
	}

    @Inject
    RosterController contactsController;

    @Override
    public boolean onLinkLongClick(View v, String url) {
        final String storePrefix = "mtdaxiang://www.meituan.com/dxrequest?action=addstar";
        // Only URLs that start with this prefix are handled; any other URL returns false and is
        // left to the default handling.
        if (url.startsWith(storePrefix)) {
            final Uri uri = Uri.parse(url);
            String uid = uri.getQueryParameter("uid");
            // A missing or non-numeric uid makes Long.parseLong throw a NumberFormatException.
            long dxid = Long.parseLong(uid);
            // If the contact is already marked important, only a toast is shown; otherwise the
            // request is posted with addIfMissing set and the event is logged.
            if (!contactsController.isRosterItemImportant(dxid)) {
                UpdateRosterFlagRequest request = new UpdateRosterFlagRequest();
                request.addIfMissing = true;
                request.uid = dxid;
                backgroundBus.post(request);
                StatisticsTrackerProvider.getInstance().logEvent(getClass(), "starPeerInChat");
            } else {
                ToastUtils.showToast("已经设置成功");
            }
            // Returning true marks the long press as consumed.
            return true;
        }
        return false;
    }

    @Override
    protected void handleMessageLongPress(ChatMessage msg) {

    }

}

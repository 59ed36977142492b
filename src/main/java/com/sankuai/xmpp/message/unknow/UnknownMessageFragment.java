/*
 * Renders messages of view type 6000 as a text bubble that always shows the chat_unknow_msg
 * string, whatever the message body holds. createView builds the ChatTextMsgView, and bindView
 * casts the view back to that type to fill it. A long press does nothing.
 */
package com.sankuai.xmpp.message.unknow;

import android.view.View;

import com.sankuai.xm.chatkit.msg.view.ChatTextMsgView;
import com.sankuai.xm.chatkit.msg.view.ExtraConfig;
import com.sankuai.xmpp.R;
import com.sankuai.xmpp.message.MessageFragment;

import unnamed.CallDirection;
import unnamed.ChatKitTextInfo;
import unnamed.ChatMessage;
import unnamed.ChatMsgInfo;
import unnamed.ViewFactory;

public class UnknownMessageFragment extends MessageFragment implements ViewFactory {

    @Override
    protected void handleMessageLongPress(ChatMessage msg) {

    }

    @Override
    public Integer getViewType() {
        return 6000;
    }

    @Override
    public View createView(ChatMessage msg, CallDirection direction) {
        final ChatTextMsgView msgView = new ChatTextMsgView(getActivity(), getDirectionOffset(direction));
        msgView.setCustomizingConfig(configureChatView(new ExtraConfig()));
        return msgView;
    }

    @Override
    public void bindView(View view, ChatMessage msg, CallDirection direction) {
        bindAvatar(view, msg, direction);
        view.setTag(msg);
        // Only the sequence, the state code and the session id come from the message. The body is
        // never read.
        ChatMsgInfo msgInfo = new ChatMsgInfo();
        msgInfo.updateTime = msg.getSequence();
        msgInfo.status = getStateCode(msg.getState());
        msgInfo.extra = msg.getSessionId();
        ChatTextMsgView msgView = (ChatTextMsgView) view;
        ChatKitTextInfo msgInfo1 = new ChatKitTextInfo();
        msgInfo1.text = getActivity().getResources().getString(R.string.chat_unknow_msg);
        msgInfo.payload = msgInfo1;
        msgView.setMessage(msgInfo);
    }
}

/*
 * Shows contact-card messages of view type 10 and acts on them. createView builds a
 * ChatVCardMsgView and tags it with a ChatAvatarBinder that stays registered only while the view
 * is attached. bindView copies the MemberInfo body into the view and points the binder at the
 * card's peer. The fragment handles avatar clicks by opening a profile screen chosen by member
 * type and subtype, and long clicks by showing an action menu. Both handlers read the ChatMessage
 * that bindView stores as the view's plain tag.
 */
package com.sankuai.xmpp.message.vcard;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sankuai.xm.chatkit.msg.view.BaseConfig;
import com.sankuai.xm.chatkit.msg.view.ChatMsgAvatarClickListener;
import com.sankuai.xm.chatkit.msg.view.ChatMsgLongClickListener;
import com.sankuai.xm.chatkit.msg.view.ChatVCardMsgView;
import com.sankuai.xmpp.MUCProfileActivity;
import com.sankuai.xmpp.ProfileActivity;
import com.sankuai.xmpp.PubProfileActivity;
import com.sankuai.xmpp.R;
import com.sankuai.xmpp.SelectPeersActivity;
import com.sankuai.xmpp.business.BusinessProfileActivity;
import com.sankuai.xmpp.message.ChatAvatarBinder;
import com.sankuai.xmpp.message.MessageFragment;
import com.sankuai.xmpp.utils.DialogUtils;

import unnamed.ChatMessage;
import unnamed.CallDirection;
import unnamed.ChatMsgInfo;
import unnamed.MemberInfo;
import unnamed.MemberSubtype;
import unnamed.MemberType;
import unnamed.MessageState;
import unnamed.VcardType;
import unnamed.ChatKitVCardInfo;
import unnamed.ViewFactory;

public class VcardMessageFragment extends MessageFragment implements ViewFactory, ChatMsgAvatarClickListener, ChatMsgLongClickListener {
    @Override
    protected void handleMessageLongPress(final ChatMessage msg) {
        if (msg != null) {
            // A failed send selects the chat_bubble_longclick_text_menu_success array, and any
            // other state selects the _normal one. The dialog title is the sender's display name.
            final boolean isSendFailed = msg.getState() == MessageState.STATE_FAIL;
            final String chatter = getDisplayName(msg.getId());
            int menuRes = isSendFailed ? R.array.chat_bubble_longclick_text_menu_success :
                    R.array.chat_bubble_longclick_text_menu_normal;
            String[] length = getActivity().getResources().getStringArray(menuRes);
            AlertDialog dialog = new AlertDialog.Builder(getActivity())
                    .setTitle(chatter)
                    .setItems(length, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Item 0 always forwards. Items 1 and 2 post a session or topic event
                            // with the message uuid and chat type, but only when the send failed;
                            // otherwise they do nothing.
                            switch (which) {
                                case 0:
                                    Intent intent = new Intent(getActivity(), SelectPeersActivity.class);
                                    intent.setAction("com.sankuai.xmpp.FORWARD");
                                    // The forward screen receives the body under "content" and the
                                    // direction under "msg_type". The session id goes under
                                    // "extend" only when it is non-null.
                                    Bundle arguments = new Bundle();
                                    arguments.putSerializable("content", msg.getBody());
                                    arguments.putInt("msg_type", msg.getDirection());
                                    if (msg.getSessionId() != null) {
                                        arguments.putString("extend", msg.getSessionId());
                                    }
                                    intent.putExtras(arguments);
                                    startActivity(intent);
                                    getActivity().overridePendingTransition(R.anim.chat_open_enter_alpha, android.R.anim.fade_out);
                                    break;

                                case 1:
                                    if (isSendFailed) {
                                        postSessionEvent(msg.getUuid(), msg.getId().getChatType());
                                    }
                                    break;

                                case 2:
                                    if (isSendFailed) {
                                        postTopicEvent(msg.getUuid(), msg.getId().getChatType());
                                    }
                                    break;
                            }
                        }
                    })
                    .create();
            dialog.setCanceledOnTouchOutside(true);
            // The dialog is dismissed by a touch outside it and is made non-focusable before it is
            // shown.
            DialogUtils.setNotFocusable(dialog);
            dialog.show();
        }
    }

    @Override
    public Integer getViewType() {
        return 10;
    }

    @Override
    public View createView(ChatMessage msg, CallDirection direction) {
        final ChatVCardMsgView msgView = new ChatVCardMsgView(getActivity(), getDirectionOffset(direction));
        msgView.setCustomizingConfig(configureChatView(new BaseConfig()));
        // The binder lives under chat_avatar_tag_id so that the plain tag stays free for the
        // ChatMessage set in bindView.
        msgView.setTag(R.id.chat_avatar_tag_id, new ChatAvatarBinder(getActivity(), msgView.portraitView, msgView.nickView));
        // Registers the binder on attach and unregisters it on detach, so it is registered only
        // while the view is attached. A view without a binder tag is skipped.
        msgView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                ChatAvatarBinder binder = (ChatAvatarBinder) v.getTag(R.id.chat_avatar_tag_id);
                if (binder != null) {
                    binder.register();
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                ChatAvatarBinder binder = (ChatAvatarBinder) v.getTag(R.id.chat_avatar_tag_id);
                if (binder != null) {
                    binder.unregister();
                }
            }
        });
        return msgView;
    }

    @Override
    public void bindView(View view, ChatMessage msg, CallDirection direction) {
        bindAvatar(view, msg, direction);
        view.setTag(msg);
        ChatMsgInfo msgInfo = new ChatMsgInfo();
        msgInfo.updateTime = msg.getSequence();
        msgInfo.status = getStateCode(msg.getState());
        msgInfo.extra = msg.getSessionId();
        // ChatKitVCardInfo carries the card: url holds the account, path the name and duration the uid.
        ChatKitVCardInfo vcardInfo = new ChatKitVCardInfo();
        msgInfo.payload = vcardInfo;
        ChatVCardMsgView msgView = (ChatVCardMsgView) view;
        // The body must be a MemberInfo, or the cast throws.
        MemberInfo memberInfo = (MemberInfo) msg.getBody();
        vcardInfo.url = memberInfo.account;
        vcardInfo.path = memberInfo.name;
        vcardInfo.duration = memberInfo.uid;

        // The fragment receives the card's clicks and long clicks, and setMessage then renders
        // msgInfo.
        msgView.setOnMsgClickListener(this);
        msgView.setOnMsgLongClickListener(this);

        msgView.setMessage(msgInfo);
        ChatAvatarBinder binder = (ChatAvatarBinder) view.getTag(R.id.chat_avatar_tag_id);
        // The binder gets a peer only for a non-zero uid: IM users as UTYPE, and public SUB or
        // SYSTEM accounts as PSTYPE. Other combinations, such as IM groups or PUB CUSTOM, never
        // call setPeer.
        if (memberInfo.uid != 0L && binder != null) {
            if (memberInfo.type == MemberType.IM) {
                if (memberInfo.getSubtype() == MemberSubtype.USER) {
                    binder.setPeer(memberInfo.uid, VcardType.UTYPE);
                }
            } else if (memberInfo.type == MemberType.PUB){
                if (memberInfo.getSubtype() == MemberSubtype.SUB || memberInfo.getSubtype() == MemberSubtype.SYSTEM) {
                    binder.setPeer(memberInfo.uid, VcardType.PSTYPE);
                }
            }
        }
    }

    @Override
    public void onAvatarClick(View v) {
        // A view without a ChatMessage tag, or a message with a null body, is ignored.
        ChatMessage msg = (ChatMessage) v.getTag();
        if (msg == null) return;
        MemberInfo memberInfo = (MemberInfo) msg.getBody();
        if (memberInfo == null) return;
        // IM USER opens ProfileActivity with "uid", and IM GROUP opens MUCProfileActivity with
        // GID_EXTRA. PUB SYSTEM or SUB opens PubProfileActivity with "pid", and PUB CUSTOM opens
        // BusinessProfileActivity with "bizId". Each passes the uid; any other type or subtype
        // opens nothing.
        if (memberInfo.type == MemberType.IM) {
            if (memberInfo.subtype == MemberSubtype.USER) {
                Intent profileIntent = new Intent(getActivity(), ProfileActivity.class);
                profileIntent.putExtra("uid", memberInfo.getUid());
                startActivity(profileIntent);
            } else if (memberInfo.subtype == MemberSubtype.GROUP) {
                Intent profileIntent = new Intent(getActivity(), MUCProfileActivity.class);
                profileIntent.putExtra(MUCProfileActivity.GID_EXTRA, memberInfo.getUid());
                startActivity(profileIntent);
            }
        } else if (memberInfo.type == MemberType.PUB) {
            if (memberInfo.subtype == MemberSubtype.SYSTEM || memberInfo.subtype == MemberSubtype.SUB) {
                Intent profileIntent = new Intent(getActivity(), PubProfileActivity.class);
                profileIntent.putExtra("pid", memberInfo.getUid());
                startActivity(profileIntent);
            } else if (memberInfo.subtype == MemberSubtype.CUSTOM) {
                Intent profileInfo = new Intent(getActivity(), BusinessProfileActivity.class);
                profileInfo.putExtra("bizId", memberInfo.getUid());
                startActivity(profileInfo);
            }
        }
    }

    @Override
    public void onMsgLongClick(View v) {
        // The tag may be null, in which case handleMessageLongPress shows no dialog.
        ChatMessage msg = (ChatMessage) v.getTag();
        handleMessageLongPress(msg);
    }
}

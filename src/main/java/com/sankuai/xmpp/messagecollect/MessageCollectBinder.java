/*
 * Shared base for the row binders of the collected-messages list: a subclass inflates a row, and
 * bindView fills the sender header and makes its avatar clickable. bindView reads the item's type
 * and senderType and calls bindChat or bindPublicUser on the row's MessageCollectRelativeLayout.
 * At the same time it builds a ChatSession that it stores in a MessageViewTag on the avatar view.
 * onClick later reads that tag back to choose which profile screen to open. Subclasses call
 * postBackgroundEvent to send a delete request for a collected item over the injected background
 * bus.
 */
package com.sankuai.xmpp.messagecollect;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.inject.Inject;
import com.sankuai.xmpp.DxContext;
import com.sankuai.xmpp.MessageCollectItem;
import com.sankuai.xmpp.ProfileActivity;
import com.sankuai.xmpp.PubProfileActivity;
import com.sankuai.xmpp.R;
import com.sankuai.xmpp.business.BusinessProfileActivity;
import com.sankuai.xmpp.message.MessageViewTag;

import roboguice.RoboGuice;
import roboguice.inject.RoboInjector;

import unnamed.AsyncEventBus;
import unnamed.DeleteCollectEvent;
import unnamed.VcardManager;
import unnamed.ChatType;
import unnamed.ChatSession;

public abstract class MessageCollectBinder implements View.OnClickListener {

    private final Context context;
    @Inject
    private AsyncEventBus backgroundBus;

    /**
     * Injection runs in the constructor so backgroundBus is set before any bindView or
     * postBackgroundEvent call; injectMembersWithoutViews fills fields only and looks up no views.
     */
    public MessageCollectBinder(Context context) {
        this.context = context;
        RoboInjector injector = RoboGuice.getInjector(context);

        injector.injectMembersWithoutViews(this);
    }

    @Inject
    private VcardManager vcardController;

    protected Context getContext() {
        return context;
    }

    /**
     * The view later given to bindView must be a MessageCollectRelativeLayout that holds a
     * SimpleDraweeView with id avatar, because bindView casts to both.
     */
    public abstract View createView(Context context, MessageCollectItem item, ViewGroup parent);

    public void bindView(View view, Context context, MessageCollectItem item) {
        if (item == null) {
            return;
        }
        String type = item.type;
        long uid = item.sender;
        // The session starts as a plain chat; only the hubchat-customer and non-user pubchat
        // branches turn it into a pubchat session. Whatever it ends as becomes the avatar tag that
        // onClick reads.
        ChatSession message = new ChatSession(0, uid, 0, ChatType.chat, (short) 1); // 新对象用于点击头像

        MessageCollectRelativeLayout itemView = (MessageCollectRelativeLayout) view;
        String senderType = item.senderType;
        // The header is chosen from item.type. For example, "groupchat" with sender 42 and otherId
        // 7 shows user 42's card and the name of group 7. An unknown type binds no header but
        // still tags the avatar.
        if (TextUtils.equals("chat", type)) {
            if (itemView != null) {
                itemView.bindChat(uid, MessageCollectRelativeLayout.MODE_USER, ChatType.chat, 0);
            }
        } else if (TextUtils.equals("groupchat", type)) {
            long groupId = item.otherId;
            itemView.bindChat(uid, MessageCollectRelativeLayout.MODE_USER, ChatType.groupchat, groupId);
        } else if (TextUtils.equals("hubchat", type)) {
            if (itemView != null) {
                // A hubchat customer is shown as a public-service user keyed by (otherId, sender),
                // and its session gets subtype 1, which onClick routes to BusinessProfileActivity.
                if (TextUtils.equals(senderType, "customer")) {
                    long pubId = item.otherId;
                    message.setPubId(pubId);
                    message.setUid(uid);
                    message.setChatType(ChatType.pubchat);
                    message.setSubType(1);
                    itemView.bindPublicUser(pubId, uid, MessageCollectRelativeLayout.MODE_PUBUSER);
                } else {
                    itemView.bindChat(uid, MessageCollectRelativeLayout.MODE_USER, ChatType.pubchat, 0);
                }
            }
        } else if (TextUtils.equals("pubchat", type)) {
            if (itemView != null) {
                if (TextUtils.equals(senderType, "user")) {
                    itemView.bindChat(uid, MessageCollectRelativeLayout.MODE_USER, ChatType.pubchat, 0);
                } else {
                    // For a pubchat sender that is not "user", the sender id is used as the public
                    // service id.
                    message.setPubId(uid);
                    message.setChatType(ChatType.pubchat);
                    itemView.bindChat(uid, MessageCollectRelativeLayout.MODE_PUBSUB, ChatType.pubchat, 0);
                }

            }
        }

        // This binder is the click listener for every avatar, so the only per-row state onClick
        // sees is the tag set just below.
        SimpleDraweeView avatar = (SimpleDraweeView) view.findViewById(R.id.avatar);
        avatar.setOnClickListener(this);
        MessageViewTag messageViewTag = new MessageViewTag();
        messageViewTag.message = message;
        avatar.setTag(messageViewTag);

    }

    @Override
    public void onClick(View v) {
        // Clicks on any view other than the avatar are ignored.
        if (v.getId() != R.id.avatar) {
            return;
        }
        MessageViewTag tag = (MessageViewTag) v.getTag();
        ChatSession record = tag.message;
        if (record == null) {
            return;
        }
        // Subtype 1 opens the business profile with both uid and pubId, and any other pubchat
        // subtype opens the public service profile by pid. In both cases a session whose toUid is
        // the logged-in user opens that user's own profile instead.
        if (record.getChatType() == ChatType.pubchat) {
            if (record.getSubType() == 1) {
                if (record.getToUid() == DxContext.getInstance().getUid()){
                    Intent intent = new Intent(context, ProfileActivity.class);
                    intent.putExtra("uid", record.getToUid());
                    context.startActivity(intent);
                }else {
                    Intent intent = new Intent(context, BusinessProfileActivity.class);
                    intent.putExtra("uid", record.getUid());
                    intent.putExtra("pubId", record.getPubId());
                    context.startActivity(intent);
                }
            } else {
                if (record.getToUid() == DxContext.getInstance().getUid()){
                    Intent intent = new Intent(context, ProfileActivity.class);
                    intent.putExtra("uid", record.getToUid());
                    context.startActivity(intent);
                }else {
                    Intent intent = new Intent(context, PubProfileActivity.class);
                    intent.putExtra("pid", record.getPubId());
                    context.startActivity(intent);
                }
            }
        } else {
            long sender = record.getUid();
            // A zero uid means there is no sender to show, so the click does nothing.
            if (sender != 0) {
                Intent intent = new Intent(context, ProfileActivity.class);
                intent.putExtra("uid", sender);
                context.startActivity(intent);
            }
        }
    }
    /**
     * The binder does not remove the row itself; it only posts a DeleteCollectEvent carrying the
     * collect id on the background bus.
     */
    protected void postBackgroundEvent(String id) {
        DeleteCollectEvent event = new DeleteCollectEvent();
        event.id = id;
        backgroundBus.post(event);
    }
}

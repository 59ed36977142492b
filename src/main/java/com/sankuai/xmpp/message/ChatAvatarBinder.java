/*
 * Shows a chat peer's name and avatar in an optional TextView and ImageView. It uses a cached
 * vcard when one exists and placeholders otherwise. setPeer or setSession stores the peer id, type
 * and session, then calls refresh. refresh either binds the cached vcard through bindRecord, or
 * requests the vcard and shows the raw id. Each VcardSaved event reaching vCardUpdated passes the
 * same bindRecord filter, so only a record matching the current peer rebinds the views, and events
 * arrive only between register() and unregister().
 */
package com.sankuai.xmpp.message;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.inject.Inject;
import com.sankuai.xmpp.R;
import com.sankuai.xmpp.utils.AvatarLoader;
import com.sankuai.xmpp.utils.ImageOptions;

import roboguice.RoboGuice;

import unnamed.AsyncEventBus;
import unnamed.ChatSession;
import unnamed.ChatType;
import unnamed.CloseRecentChatEvent;
import unnamed.GroupVcard;
import unnamed.MainThreadEventBus;
import unnamed.Subscribe;
import unnamed.PublicServiceVcard;
import unnamed.PuVcard;
import unnamed.RecentChatController;
import unnamed.UserVcard;
import unnamed.VcardBase;
import unnamed.VcardId;
import unnamed.VcardManager;
import unnamed.VcardSaved;
import unnamed.VcardType;

public class ChatAvatarBinder {
    /**
     * Filled by injectMembers in the constructor; both injected fields stay null until that call
     * has run.
     */
    @Inject
    private MainThreadEventBus uiBus;
    @Inject
    private VcardManager vcardController;
    /**
     * Created only when an ImageView was given; every avatar step checks it for null, so a binder
     * without an image view updates text alone.
     */
    private AvatarLoader avatarLoader;
    private ImageView avatarView;
    private Context context;
    /**
     * Used only for PUTYPE peers, where both the vcard id built in refresh and the match in
     * bindRecord include the session as owner.
     */
    private long sessionId;
    private long peerId;
    private VcardType peerType;
    private TextView textView;
    /**
     * When true, bindUserRecord appends the part of a user's subtitle before '@' to the displayed
     * name.
     */
    private boolean showAccountName;

    public TextView getTextView() {
        return textView;
    }

    /**
     * Either view may be null, and the steps for it are then skipped; injection has to finish here
     * before refresh can reach vcardController.
     */
    public ChatAvatarBinder(Context context, ImageView avatarView, TextView textView) {
        this.context = context;
        this.avatarView = avatarView;
        this.textView = textView;
        RoboGuice.getInjector(context).injectMembers(this);

        if (this.avatarView != null) {
            avatarLoader = AvatarLoader.create(context, avatarView);
        }
    }

    /**
     * vCardUpdated receives VcardSaved events only between this call and unregister().
     */
    public void register() {
        uiBus.register(this);
    }

    public void unregister() {
        uiBus.unregister(this);
    }

    /**
     * Refreshes only for a positive id or -1000; other values such as 0 or -5 are stored but leave
     * the views as they were until a matching VcardSaved is bound.
     */
    public void setPeer(long me, VcardType type) {
        peerId = me;
        peerType = type;
        if (peerId > 0 || peerId == -1000L) {
            refresh();
        }
    }

    /**
     * Unlike setPeer, always calls refresh, so a negative id other than -1000 takes the vcard
     * path; 0 still returns early inside refresh.
     */
    public void setSession(long sessionId, long userId, VcardType type) {
        this.sessionId = sessionId;
        this.peerId = userId;
        this.peerType = type;
        refresh();
    }

    private void refresh() {
        if (peerId == 0) {
            return;
        }
        // -1000 stands for the message assistant
        if (peerId == -1000L) {
            if (getTextView() != null)
                getTextView().setText("消息助手");
            if (avatarLoader != null)
                avatarLoader.setPlaceholder(R.drawable.mtalk_chat_assistant_avatar);
        } else {
            // PUTYPE ids carry the session as owner so they pass bindRecord's owner check; other
            // types are keyed by peer id and type alone.
            VcardId vcardId;
            if (peerType == VcardType.PUTYPE) {
                vcardId = new VcardId(sessionId, peerId, peerType);
            } else {
                vcardId = new VcardId(peerId, peerType, false);
            }
            VcardBase vcard = vcardController.getCachedContact(vcardId);
            if (vcard != null) {
                bindRecord(vcard);
            } else {
                // On a cache miss, the id as text and a group or user placeholder stay until a
                // VcardSaved for this peer is bound through vCardUpdated.
                vcardController.requestVcard(vcardId);
                if (getTextView() != null)
                    getTextView().setText(String.valueOf(peerId));
                if (avatarLoader != null)
                    avatarLoader.setPlaceholder(peerType == VcardType.GTYPE ? R.drawable.default_mucvcard_avatar : R.drawable.default_avatar);
            }
        }
    }

    /**
     * Binds PUTYPE records: display name from the controller, and an avatar loaded from getEmail()
     * with the default avatar as placeholder and error image, or only the placeholder when that
     * value is empty.
     */
    private void bindVCard(VcardBase vcard) {
        if (getTextView() != null) {
            getTextView().setText(vcardController.getDisplayNameOf(vcard));
        }
        if (avatarLoader != null) {
            if (TextUtils.isEmpty(vcard.getEmail())) {
                avatarLoader.setPlaceholder(R.drawable.default_avatar);
            } else {
                avatarLoader.load(vcard.getEmail(), new ImageOptions().setPlaceholder(R.drawable.default_avatar).setError(R.drawable.default_avatar));
            }
        }
    }

    /**
     * Binds event.info when it is this view's peer, as bindRecord matches it (every bound view
     * hears each saved vcard).
     */
    @Subscribe
    public void vCardUpdated(VcardSaved event) {
        bindRecord(event.info);
    }

    // for group too
    private void bindRecord(final VcardBase record) {
        // A record binds only if its type equals peerType and its id matches the peer; for
        // example, a UTYPE peer 42 ignores a GTYPE record with id 42.
        if (record != null && peerId != 0
                && record.getVcardId().getVcardType() == peerType) {
            VcardType vcardType = record.getVcardId().getVcardType();
            boolean checkPeer = false;
            // PUTYPE also requires the owner to equal sessionId, so the same peer id under another
            // session does not rebind this view.
            if (vcardType == VcardType.PUTYPE) {
                if (record.getVcardId().getOwnerId() == sessionId
                        && record.getVcardId().getId() == peerId) {
                    checkPeer = true;
                }
            } else {
                if (record.getVcardId().getId() == peerId) {
                    checkPeer = true;
                }
            }
            if (checkPeer) {
                // Every type takes its avatar URL from getEmail() (a PuVcard answers its photoUrl).
                // Any other type binds nothing.
                if (vcardType == VcardType.PSTYPE) {
                    bindSingleChatRecord((PublicServiceVcard) record);
                } else if (vcardType == VcardType.GTYPE) {
                    bindGroupRecord((GroupVcard) record);
                } else if (vcardType == VcardType.UTYPE) {
                    bindUserRecord((UserVcard) record);
                } else if (vcardType == VcardType.PUTYPE) {
                    bindVCard((PuVcard) record);
                }
            }
        }
    }

    private void bindSingleChatRecord(final PublicServiceVcard vcard) {
        if (getTextView() != null) {
            getTextView().setText(vcardController.getDisplayNameOf(vcard));
        }
        if (avatarLoader != null) {
            if (TextUtils.isEmpty(vcard.getEmail())) {
                avatarLoader.setPlaceholder(R.drawable.default_avatar);
            } else {
                avatarLoader.load(vcard.getEmail(), new ImageOptions().setPlaceholder(R.drawable.default_avatar).setError(R.drawable.default_avatar));
            }
        }
    }

    private void bindUserRecord(final UserVcard vcard) {
        boolean isDepartment = false;
        if (getTextView() != null) {
            getTextView().setText(vcardController.getDisplayNameOf(vcard));
            // Example: subtitle alice@corp appends (alice); a null subtitle or one without '@'
            // adds nothing.
            if (showAccountName) {
                String username = vcard.getSubtitle();
                if (username != null) {
                    int atIndex = username.indexOf('@');
                    if (atIndex != -1) {
                        getTextView().append("(" + username.substring(0, atIndex) + ")");
                    }
                }
            }
        }
        // Type 2 switches the empty-value placeholder and the load's placeholder and error image
        // to the department default.
        if (vcard.getType() == 2) {
            isDepartment = true;
        }
        if (avatarLoader != null) {
            if (TextUtils.isEmpty(vcard.getEmail())) {
                avatarLoader.setPlaceholder(isDepartment ? R.drawable.default_department_avatar : R.drawable.default_avatar);
            } else {
                avatarLoader.load(vcard.getEmail(), new ImageOptions().setPlaceholder(isDepartment ? R.drawable.default_department_avatar : R.drawable.default_avatar).setError(isDepartment ? R.drawable.default_department_avatar : R.drawable.default_avatar));
            }
        }
    }

    private void bindGroupRecord(final GroupVcard vcard) {
        // For status 3 groups, looks up a value for the group id and posts a CloseRecentChatEvent
        // when that value is positive and before the cutoff; name and avatar binding continue
        // either way.
        if (vcard.getStatus() == 3) {
            RecentChatController controller = RoboGuice.getInjector(context).getInstance(RecentChatController.class);
            long lastUnreadTime = controller.getUnreadCount(vcard.getVcardId().getId());
            // close the recent chat once it is older than 72 hours
            if (lastUnreadTime > 0 && lastUnreadTime < (System.currentTimeMillis() - 60 * 60 * 1000 * 72)) {
                // Reached when the value lies between 1 and now minus 259,200,000 ms, which is
                // 60*60*1000*72 and fits in int range.
                AsyncEventBus bus = RoboGuice.getInjector(context).getInstance(AsyncEventBus.class);
                CloseRecentChatEvent event = new CloseRecentChatEvent();
                // The event's session names only the group id with the groupchat type; its other
                // fields are fixed literals.
                event.contact = new ChatSession(vcard.getVcardId().getId(), 0, 0, ChatType.groupchat, (short) 1);
                bus.post(event);
            }
        }
        if (getTextView() != null) {
            getTextView().setText(vcardController.getDisplayNameOf(vcard));
        }
        if (avatarLoader != null) {
            if (TextUtils.isEmpty(vcard.getEmail())) {
                avatarLoader.setPlaceholder(R.drawable.default_mucvcard_avatar);
            } else {
                avatarLoader.load(vcard.getEmail(), new ImageOptions().setPlaceholder(R.drawable.default_mucvcard_avatar).setError(R.drawable.default_mucvcard_avatar));
            }
        }
    }
}

/*
 * Sender header for one collected-message row: it shows an avatar, a display name and, for group
 * chats, the group name in parentheses. A binder calls bindChat or bindPublicUser, which store the
 * sender identity and call refresh. refresh reads cached cards from VcardManager and draws them.
 * If a card is missing, it requests that card and shows the numeric uid with a default avatar.
 * While attached to a window the view is registered on the main-thread bus, and vCardUpdated
 * redraws the row when a VcardSaved event matches the stored uid, pubId or groupId.
 */
package com.sankuai.xmpp.messagecollect;

import com.google.inject.Inject;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.sankuai.xmpp.R;

import roboguice.RoboGuice;

import unnamed.MainThreadEventBus;
import unnamed.ChatType;
import unnamed.VcardManager;
import unnamed.PuVcard;
import unnamed.VcardSaved;
import unnamed.GroupVcard;
import unnamed.PublicServiceVcard;
import unnamed.UserVcard;
import unnamed.VcardBase;
import unnamed.VcardId;
import unnamed.VcardType;
import unnamed.Subscribe;

public class MessageCollectRelativeLayout extends RelativeLayout {
    /**
     * The mode picks the card that refresh looks up: MODE_USER is a UTYPE card by uid, MODE_PUBSUB
     * is a PSTYPE card by uid, and MODE_PUBUSER is a PUTYPE card keyed by (pubId, uid).
     */
    public static int MODE_USER = 0;
    public static int MODE_PUBSUB = 1;
    public static int MODE_PUBUSER = 2;

    @Inject
    private MainThreadEventBus uiBus;

    @Inject
    private VcardManager vcardController;

    private SimpleDraweeView avatarView;
    private TextView nameView;
    private TextView groupNameView;
    /**
     * Each bind overwrites the identity fields. vCardUpdated compares incoming cards against them,
     * so a recycled row only reacts to cards for its current sender.
     */
    private long groupId;
    private long uid;
    private long pubId;
    private int mode = 0;
    private ChatType chatType;

    public MessageCollectRelativeLayout(Context context) {
        super(context);
        this.context = context;
        injectDependencies(context);
    }

    public MessageCollectRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        injectDependencies(context);
        this.context = context;
    }

    public MessageCollectRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        injectDependencies(context);
        this.context = context;
    }

    /**
     * RoboGuice fills uiBus and vcardController here. This must happen in every constructor,
     * because onAttachedToWindow and refresh use them without null checks.
     */
    private void injectDependencies(Context context) {
        RoboGuice.injectMembers(context, this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration lasts only while the view is attached, so cards saved while it is detached
        // are missed until the next bind calls refresh again.
        uiBus.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Any exception from unregister is printed and swallowed so that
        // super.onDetachedFromWindow still runs.
        try {
            uiBus.unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
    }

    /**
     * groupId only matters when type is ChatType.groupchat; for other types refresh hides the
     * group label.
     */
    public void bindChat(long uid, int mode, ChatType type, long groupId) {
        this.uid = uid;
        this.mode = mode;
        this.groupId = groupId;
        this.chatType = type;
        refresh();
    }

    /**
     * chatType is set to null so refresh hides the group label, and groupId is reset to 0 so
     * leftover group updates no longer match.
     */
    public void bindPublicUser(long pubId, long uid, int mode) {
        this.uid = uid;
        this.pubId = pubId;
        this.mode = mode;
        this.groupId = 0;
        this.chatType = null;
        refresh();
    }

    /**
     * Example: bindChat(42, MODE_USER, groupchat, 7) looks up the UTYPE card for 42 and the GTYPE
     * card for 7. If the user card is not cached, it requests it and shows "42" with the default
     * avatar until a VcardSaved event arrives.
     */
    private void refresh() {
        VcardBase info = null;
        if (mode == MODE_USER) {
            info = vcardController.getContact(new VcardId(uid, VcardType.UTYPE));
        } else if (mode == MODE_PUBSUB) {
            info = vcardController.getContact(new VcardId(uid, VcardType.PSTYPE));
        } else if (mode == MODE_PUBUSER) {
            VcardId vcardId = new VcardId(pubId, uid, VcardType.PUTYPE);
            info = vcardController.getContact(vcardId);
        }
        if (chatType == ChatType.groupchat) {
            GroupVcard groupVcard = (GroupVcard) vcardController.getContact(new VcardId(groupId, VcardType.GTYPE));
            if (groupVcard != null) {
                bindGroupName(groupVcard);
            } else {
                vcardController.requestVcard(new VcardId(groupId, VcardType.GTYPE));
            }
        } else {
            if (getGroupName() != null) {
                getGroupName().setVisibility(View.INVISIBLE);
            }
        }

        // The binding is chosen by the type of the returned card's id rather than by mode, so each
        // type is cast only to its matching class.
        if (info != null) {
            if (info.getVcardId().getVcardType() == VcardType.PSTYPE) {
                PublicServiceVcard pin2vcard = (PublicServiceVcard) info;
                bindPubSubject(pin2vcard);
            } else if (info.getVcardId().getVcardType() == VcardType.PUTYPE) {
                bindPubUser((PuVcard) info);
            } else if (info.getVcardId().getVcardType() == VcardType.UTYPE) {
                UserVcard userCard = (UserVcard) info;
                bindUserCard(userCard);
            }
        } else {
            // This requests the same id that was just looked up, so the later VcardSaved for it
            // passes the filters in vCardUpdated.
            if (mode == MODE_USER) {
                vcardController.requestVcard(new VcardId(uid, VcardType.UTYPE));
            } else if (mode == MODE_PUBSUB) {
                vcardController.requestVcard(new VcardId(uid, VcardType.PSTYPE));
            } else if (mode == MODE_PUBUSER) {
                VcardId vcardId = new VcardId(pubId, uid, VcardType.PUTYPE);
                vcardController.requestVcard(vcardId);
            }


            if (getName() != null)
                getName().setText(String.valueOf(uid));
            if (getAvatar() != null) {
                getAvatar().setImageResource(R.drawable.default_avatar);
            }
        }
    }

    @Subscribe
    public void vCardUpdated(VcardSaved event) {
        VcardBase info = event.info;
        // A uid of 0 means the row has not been bound yet, so it ignores every update.
        if (info == null || this.uid == 0 || info.getVcardId() == null) {
            return;
        }

        if (info.getVcardId().getVcardType() == VcardType.GTYPE) {
            // A group card on a row that is not a group chat only hides the label.
            if (chatType != ChatType.groupchat) {
                if (getGroupName() != null) {
                    getGroupName().setVisibility(View.INVISIBLE);
                }
                return;
            }

            if (info.getVcardId().getId() != this.groupId) {
                return;
            }
            GroupVcard groupVcard = (GroupVcard) info;
            bindGroupName(groupVcard);
        } else if (info.getVcardId().getVcardType() == VcardType.PUTYPE) {
            // A public-service user card must match both id (uid) and owner (pubId). A card for
            // the same user under a different public service is ignored.
            if (info.getVcardId().getId() != uid
                    || info.getVcardId().getOwnerId() != pubId) {
                return;
            }
            bindPubUser((PuVcard) info);

        } else {
            if (info.getVcardId().getId() != uid) {
                return;
            }
            if (info.getVcardId().getVcardType() == VcardType.PSTYPE) {
                PublicServiceVcard pin2vcard = (PublicServiceVcard) info;
                bindPubSubject(pin2vcard);
            } else if (info.getVcardId().getVcardType() == VcardType.UTYPE) {
                bindUserCard((UserVcard) info);
            }
        }
    }

    private void bindPubSubject(PublicServiceVcard info) {
        if (getName() != null) {
            String dName = vcardController.getDisplayNameOf(info);
            getName().setText(dName);
        }
        if (getAvatar() != null) {
            // A non-empty email field is parsed as the avatar image URI; when it is empty, the
            // default avatar is used.
            if (TextUtils.isEmpty(info.getEmail())) {
                getAvatar().setImageResource(R.drawable.default_avatar);
            } else {
                getAvatar().setImageURI(Uri.parse(info.getEmail()));
            }
        }
    }

    private void bindUserCard(UserVcard info) {
        if (getName() != null) {
            String dName = vcardController.getDisplayNameOf(info);
            getName().setText(dName);
        }
        // A user of type 2 with no image gets the hub default avatar instead of the plain one.
        boolean v = info.getType() == 2 ? true : false;
        if (getAvatar() != null) {
            if (TextUtils.isEmpty(info.getEmail())) {
                getAvatar().setImageResource(v ? R.drawable.default_hubavatar : R.drawable.default_avatar);
            } else {
                getAvatar().setImageURI(Uri.parse(info.getEmail()));
            }
        }
    }

    private void bindPubUser(PuVcard pubUser) {
        if (getName() != null) {
            String dName = vcardController.getDisplayNameOf(pubUser);
            getName().setText(dName);
        }
        if (getAvatar() != null) {
            if (TextUtils.isEmpty(pubUser.getEmail())) {
                getAvatar().setImageResource(R.drawable.default_avatar);
            } else {
                getAvatar().setImageURI(Uri.parse(pubUser.getEmail()));
            }
        }
    }

    private void bindGroupName(GroupVcard groupVcard) {
        if (groupVcard != null) {
            // An empty group name hides the label; otherwise it is shown as "(name)".
            if (TextUtils.isEmpty(groupVcard.getName())) {
                if (getGroupName() != null) {
                    getGroupName().setVisibility(View.INVISIBLE);
                }
            } else {
                if (getGroupName() != null) {
                    getGroupName().setVisibility(View.VISIBLE);
                    getGroupName().setText("(" + groupVcard.getName() + ")");
                }
            }
        }
    }

    /**
     * The view lookup is cached after the first find. This getter throws instead of returning
     * null, so the null checks on getAvatar in the bind methods always pass.
     */
    public SimpleDraweeView getAvatar() {
        if (avatarView == null) {
            avatarView = (SimpleDraweeView) this.findViewById(R.id.avatar);
        }
        if (avatarView == null) {
            throw new IllegalStateException("Must have an ImageView with id avatar");
        }
        return avatarView;
    }

    /**
     * Unlike getAvatar, this and getGroupName may return null when the layout lacks the view,
     * which is why callers check them.
     */
    public TextView getName() {
        if (nameView == null) {
            nameView = (TextView) this.findViewById(R.id.nickname);
        }
        return nameView;
    }

    public TextView getGroupName() {
        if (groupNameView == null) {
            groupNameView = (TextView)this.findViewById(R.id.groupName);
        }
        return groupNameView;
    }

    private Context context;
}

/*
 * Fills a header with the avatar, name, org and description of a chat peer. setSession and
 * setPeerSession store the session key and call refreshView. refreshView handles two fixed
 * pseudo-ids, binds a cached vcard, or requests one and shows placeholders. VcardSaved events from
 * the UI bus pass through the same bindContact filter, which hands a vcard of the matching type
 * and id to the binder for its type. Child views are looked up lazily by id; getAvatar also
 * reapplies a rounded Drawee hierarchy on each call.
 */
package com.sankuai.xmpp.views;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.inject.Inject;
import com.sankuai.xmpp.R;

import roboguice.RoboGuice;

import unnamed.AsyncEventBus;
import unnamed.ChatSession;
import unnamed.ChatType;
import unnamed.CloseRecentChatEvent;
import unnamed.Subscribe;
import unnamed.GroupVcard;
import unnamed.PublicServiceVcard;
import unnamed.PuVcard;
import unnamed.RecentChatController;
import unnamed.MainThreadEventBus;
import unnamed.UserVcard;
import unnamed.VcardBase;
import unnamed.VcardId;
import unnamed.VcardManager;
import unnamed.VcardSaved;
import unnamed.VcardSource;
import unnamed.VcardType;

public class PeerInfoLayout extends RelativeLayout {
    @Inject
    private VcardManager vcardController;
    @Inject
    private MainThreadEventBus uiBus;
    /**
     * Child views are cached by the lazy getters at the end of the class.
     */
    SimpleDraweeView avatarView;
    private TextView orgView;
    TextView nameView;
    private TextView descriptionView;
    private TextView remarkNameView;
    /**
     * A value of 0 means no session: refreshView returns at once, and bindContact ignores every
     * event.
     */
    private long sessionId;
    private VcardType sessionType;
    private long peerId;
    /**
     * Set by enableAccountSuffix; makes bindPerson append the part of the subtitle before '@'.
     */
    private boolean showAccountSuffix;

    public PeerInfoLayout(Context context) {
        super(context);
        injectMembers(context);
    }

    public PeerInfoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        injectMembers(context);
    }

    public PeerInfoLayout(Context context, AttributeSet attrs,
                          int defStyle) {
        super(context, attrs, defStyle);
        injectMembers(context);
    }

    private void injectMembers(Context context) {
        // Injects through the injector tied to this context, so the fields are set once
        // construction finishes.
        RoboGuice.getInjector(context).injectMembers(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration exceptions are swallowed, as is unregistering in onDetachedFromWindow.
        try{
            uiBus.register(this);
        }catch (Exception e){

        }
    }

    @Override
    protected void onDetachedFromWindow() {
        try {
            uiBus.unregister(this);
        } catch (Exception e) {
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
    }

    /**
     * Refreshes only for positive ids and the two pseudo-ids. Example: id -5 is stored but nothing
     * is drawn until an event matches it.
     */
    public void setSession(long id, VcardType type) {
        this.sessionId = id;
        this.sessionType = type;
        if (id > 0 || id == -1000L || id == -2000L) {
            refreshView();
        }
    }

    /**
     * Always calls refreshView, which still returns early for a session id of 0.
     */
    public void setPeerSession(long peerId, long sessionId, VcardType type) {
        this.peerId = peerId;
        this.sessionId = sessionId;
        this.sessionType = type;
        refreshView();
    }

    private void refreshView() {
        VcardBase vc;
        if (sessionId == 0)
            return;
        // -1000 is the message assistant, -2000 stands for everyone
        if (sessionId == -1000L) {
            if (getName() != null)
                getName().setText("消息助手");
            if (getAvatar() != null)
                getAvatar().setImageURI(Uri.parse("res://com.sankuai.xmpp/" + R.drawable.ic_chat_assistant_avatar));
        } else if (sessionId == -2000L) {
            if (getName() != null) {
                getName().setText("所有人");
                if (getAvatar() != null) {
                    getAvatar().setImageURI(Uri.parse("res://com.sankuai.xmpp/" + R.drawable.ic_chat_all_avatar));
                }
            }
        } else {
            VcardId vcardId;
            // PUTYPE vcards are keyed by owner and id; other types use the id-and-type constructor
            // with false.
            if (sessionType == VcardType.PUTYPE) {
                vcardId = new VcardId(peerId, sessionId, sessionType);
            } else {
                vcardId = new VcardId(sessionId, sessionType, false);
            }

            vc = vcardController.getCachedContact(vcardId);
            if (vc != null) {
                bindContact(vc);
            } else {
                vcardController.requestVcard(vcardId);
                // Until the vcard arrives, the name shows the numeric session id, and the avatar a
                // group or user default by sessionType.
                if (getName() != null)
                    getName().setText(String.valueOf(sessionId));
                if (getAvatar() != null) {
                    getAvatar().setImageURI(Uri.parse("res://com.sankuai.xmpp/" + (sessionType == VcardType.GTYPE ? R.drawable.def_avatar_group : R.drawable.login_user_def_photo)));
                }
                // The description stays hidden until a bind method decides whether it has text.
                if (getDescription() != null)
                    getDescription().setVisibility(INVISIBLE);
            }
        }
    }

    /**
     * Binds a PuVcard. A status of 0 shows the "not active" text in the org view; any other status
     * hides the org view.
     */
    private void bindVCard(PuVcard vc) {
        if (getName() != null) {
            getName().setText(vcardController.getDisplayNameOf(vc));
        }
        if (getAvatar() != null) {
            Uri uri = TextUtils.isEmpty(vc.getPhone()) ?
                    Uri.parse("res://com.sankuai.xmpp/" + R.drawable.login_user_def_photo) :
                    Uri.parse(vc.getPhone());
            getAvatar().setImageURI(uri);
        }
        if (getOrg() != null) {
            if (vc.getStatus() == 0) {
                getOrg().setVisibility(VISIBLE);
                getOrg().setText(R.string.vcard_not_active_status);
            } else {
                getOrg().setVisibility(GONE);
            }
        }
    }

    public long getSessionId() {
        return sessionId;
    }

    @Subscribe
    public void vCardUpdated(VcardSaved event) {
        VcardBase contact = event.info;
        bindContact(contact);
    }

    private void bindContact(VcardBase contact) {
        // Only vcards whose type equals sessionType pass. PUTYPE also needs its owner to equal
        // peerId, and every type needs its id to equal sessionId.
        if (contact != null && this.sessionId != 0 && contact.getVcardId().getVcardType() == sessionType) {
            VcardType type = contact.getVcardId().getVcardType();
            boolean needUpdate = (type == VcardType.PUTYPE) ? contact.getVcardId().getOwnerId() == peerId && contact.getVcardId().getId() == sessionId : contact.getVcardId().getId() == sessionId;
            if (needUpdate) {
                // Each cast relies on the vcard subclass that matches its type.
                if (type == VcardType.PSTYPE) {
                    bindPublicAccount((PublicServiceVcard) contact);
                } else if (type == VcardType.GTYPE) {
                    bindGroup((GroupVcard) contact);
                } else if (type == VcardType.UTYPE) {
                    bindPerson((UserVcard) contact);
                } else if (type == VcardType.PUTYPE) {
                    bindVCard((PuVcard) contact);
                }
            }
        }
    }

    private void bindPublicAccount(PublicServiceVcard contact) {

        if (getName() != null) {
            getName().setText(vcardController.getDisplayNameOf(contact));
        }
        if (getAvatar() != null) {
            Uri uri = TextUtils.isEmpty(contact.getPhone()) ?
                    Uri.parse("res://com.sankuai.xmpp/" + R.drawable.login_user_def_photo) :
                    Uri.parse(contact.getPhone());
            getAvatar().setImageURI(uri);
        }
        // The org view is made visible first; for a source other than the three listed, its
        // previous text stays.
        if (getOrg() != null) {
            getOrg().setVisibility(VISIBLE);
            if (contact.getType() == VcardSource.SUBSCRITION) {
                getOrg().setText("订阅账号");
            } else if (contact.getType() == VcardSource.SYSTEM) {
                getOrg().setText("系统账号");
            } else if (contact.getType() == VcardSource.CUSTOMER) {
                getOrg().setText("客服账号");
            }
        }
        if (getDescription() != null) {
            // The note is trimmed before the emptiness test, so a note of only spaces hides the
            // description; the note must be non-null.
            if (!TextUtils.isEmpty(contact.getNote().trim())) {
                getDescription().setVisibility(VISIBLE);
                getDescription().setText(contact.getNote().trim());
            } else {
                getDescription().setVisibility(INVISIBLE);
            }
        }
    }

    public void enableAccountSuffix() {
        this.showAccountSuffix = true;
    }

    private void bindPerson(UserVcard contact) {

        if (getName() != null) {
            getName().setText(vcardController.getDisplayNameOf(contact));
            if (showAccountSuffix) {
                String email = contact.getSubtitle();
                if (email != null) {
                    // Only the text before the first '@' is appended. Example: a subtitle with '@'
                    // at index 3 appends its first three characters in parentheses; a subtitle
                    // without '@' appends nothing.
                    int i = email.indexOf('@');
                    if (i != -1) {
                        getName().append("(" + email.substring(0, i) + ")");
                    }
                }
            }
        }
        // Type 2 selects the partner drawable, both as the placeholder and as the default when
        // there is no photo URI.
        boolean isParetner = contact.getType() == 2;
        if (getAvatar() != null) {
            getAvatar().getHierarchy().setPlaceholderImage(getResources().getDrawable(isParetner ? R.drawable.ic_def_avatar_user_partner : R.drawable.login_user_def_photo));
            Uri uri = TextUtils.isEmpty(contact.getPhone()) ?
                    Uri.parse("res://com.sankuai.xmpp/" + (!isParetner ? R.drawable.login_user_def_photo : R.drawable.ic_def_avatar_user_partner)) :
                    Uri.parse(contact.getPhone());
            getAvatar().setImageURI(uri);
        }
        // The description view takes precedence; the department goes into the org view only when
        // the layout has no description view.
        if (getDescription() != null) {
            if (!TextUtils.isEmpty(contact.getAddress().trim())) {
                getDescription().setVisibility(VISIBLE);
                getDescription().setText(contact.getAddress().trim());
            } else {
                getDescription().setVisibility(INVISIBLE);
            }
        } else if (getOrg() != null) {
            if (!TextUtils.isEmpty(contact.getDepartment())) {
                getOrg().setVisibility(VISIBLE);
                getOrg().setText(contact.getDepartment());
            } else {
                getOrg().setVisibility(INVISIBLE);
            }
        }

    }

    private void bindGroup(GroupVcard contact) {
        // a group in status 3 idle for more than three days gets its recent chat closed
        if (contact.getStatus() == 3) {
            RecentChatController controller = RoboGuice.getInjector(getContext()).getInstance(RecentChatController.class);
            long unreadTime = controller.getUnreadCount(contact.getVcardId().getId());
            if (unreadTime > 0 && unreadTime < System.currentTimeMillis() - 3 * 24 * 3600 * 1000) {
                AsyncEventBus bus = RoboGuice.getInjector(getContext()).getInstance(AsyncEventBus.class);
                CloseRecentChatEvent event = new CloseRecentChatEvent();
                event.contact = new ChatSession(contact.getVcardId().getId(), 0, 0, ChatType.groupchat, (short) 1);
                bus.post(event);
            }
        }
        if (getName() != null) {
            getName().setText(vcardController.getDisplayNameOf(contact));
        }
        if (getAvatar() != null) {
            Uri uri = TextUtils.isEmpty(contact.getPhone()) ?
                    Uri.parse("res://com.sankuai.xmpp/" + R.drawable.def_avatar_group) :
                    Uri.parse(contact.getPhone());
            getAvatar().setImageURI(uri);
        }
        if (getDescription() != null) {
            getDescription().setVisibility(VISIBLE);
            // Description text that is already shown is kept; the note fills it only when empty,
            // and an empty trimmed note hides it.
            if (TextUtils.isEmpty(getDescription().getText())) {
                if (TextUtils.isEmpty(contact.getNote().trim())) {
                    getDescription().setVisibility(INVISIBLE);
                } else {
                    getDescription().setText(contact.getNote().trim());
                }
            }
        }
    }

    /**
     * Rounds corners by def_view_header_avatar_rounding and sets the failure image from
     * getFailureImageRes, centered inside. getAvatar replaces the hierarchy with a new one on
     * every call.
     */
    private void applyRoundedHierarchy(SimpleDraweeView v) {
        if (v != null) {
            v.setHierarchy(new GenericDraweeHierarchyBuilder(getResources())
                    .setRoundingParams(RoundingParams.fromCornersRadius(getResources().getDimension(R.dimen.def_view_header_avatar_rounding)))
                    .setFailureImage(getResources().getDrawable(getFailureImageRes()), ScalingUtils.ScaleType.CENTER_INSIDE)
                    .build());
        }
    }

    private int getFailureImageRes() {
        // Groups get the group default; every other type, including UTYPE and PSTYPE, keeps the
        // user default photo.
        int sessionIconId = R.drawable.login_user_def_photo;
        if (sessionType == VcardType.GTYPE) {
            sessionIconId = R.drawable.def_avatar_group;
        } else if (sessionType == VcardType.UTYPE) {

        } else if (sessionType == VcardType.PSTYPE) {

        }
        return sessionIconId;
    }

    public SimpleDraweeView getAvatar() {
        if (avatarView == null) {
            avatarView = (SimpleDraweeView) findViewById(R.id.avatar);
        }

        // Unlike the other getters, which return null when their view is absent, this one throws
        // if the layout has no avatar view.
        if (avatarView == null) {
            throw new IllegalStateException(
                    "Must have an ImageView with id avatar");
        }
        applyRoundedHierarchy(avatarView);
        return avatarView;
    }

    /**
     * Returns null when the layout has no user_name view, so callers check before use.
     */
    public TextView getName() {
        if (nameView == null) {
            nameView = (TextView) findViewById(R.id.user_name);
        }
        return nameView;
    }

    public TextView getRemarkName() {
        if (remarkNameView == null) {
            remarkNameView = (TextView) findViewById(R.id.remark_name);
        }
        return remarkNameView;
    }

    private TextView getOrg() {
        if (orgView == null) {
            orgView = (TextView) findViewById(R.id.org);
        }
        return orgView;
    }

    private TextView getDescription() {
        if (descriptionView == null) {
            descriptionView = (TextView) findViewById(R.id.description);
        }
        return descriptionView;
    }
}

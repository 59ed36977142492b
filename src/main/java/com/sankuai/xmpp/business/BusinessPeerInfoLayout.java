/*
 * Shows one peer's name, avatar and install hint inside a RelativeLayout whose child views are
 * looked up by id on first use and then cached. bind stores the owner and peer ids, and load
 * either clears the views (id 0) or asks the vcard manager for that peer's vcard. The result
 * arrives later as a VcardSaved event on the main-thread bus, which this view listens to only
 * between attach and detach. onBusinessVCardLoaded drops events for any other owner, type or id
 * and copies the matching vcard's fields into the child views.
 */
package com.sankuai.xmpp.business;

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

import unnamed.BizRosterManager;
import unnamed.MainThreadEventBus;
import unnamed.PuVcard;
import unnamed.VcardManager;
import unnamed.VcardSaved;
import unnamed.VcardId;
import unnamed.VcardType;
import unnamed.Subscribe;

public class BusinessPeerInfoLayout extends RelativeLayout {
    @Inject
    private VcardManager vcardController;
    @Inject
    private BizRosterManager bizContactsController;
    @Inject
    private MainThreadEventBus uiBus;

    private Context context;
    SimpleDraweeView avatar;
    TextView name;
    TextView install;
    private long ownerId;
    private long id;

    public BusinessPeerInfoLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public BusinessPeerInfoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BusinessPeerInfoLayout(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        RoboGuice.injectMembers(context, this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        uiBus.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // A failed unregister is printed and swallowed, so detaching still reaches
        // super.onDetachedFromWindow.
        try {
            uiBus.unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDetachedFromWindow();
    }

    private void load() {
        // An id of 0 means no peer is bound, so avatar and name are cleared and no request is
        // sent; getAvatar still throws if the layout has no avatar view.
        if (id == 0) {
            getAvatar().setImageDrawable(null);
            if (getName() != null) {
                getName().setText("");
            }
            return;
        }
        // No view changes here; the views are filled only when the matching VcardSaved event
        // reaches onBusinessVCardLoaded.
        VcardId vcardId = new VcardId(ownerId, id, VcardType.PUTYPE);
        vcardController.requestVcard(vcardId);
    }

    @Subscribe
    public void onBusinessVCardLoaded(VcardSaved vcardSaved) {
        // Only react to the vcard of the peer bound to this layout
        if (vcardSaved.info == null) {
            return;
        }
        if (vcardSaved.info.getVcardId().getOwnerId() != ownerId) {
            return;
        }
        if (vcardSaved.info.getVcardId().getVcardType() != VcardType.PUTYPE) {
            return;
        }
        // The cast to PuVcard below depends on the PUTYPE check above having passed.
        if (id == vcardSaved.info.getVcardId().getId()) {
            PuVcard profile = (PuVcard) vcardSaved.info;
            // An empty name leaves the previous text in place instead of blanking it.
            if (getName() != null && !TextUtils.isEmpty(profile.getName())) {
                getName().setText(profile.getName());
            }
            // The email value is parsed as the avatar image URI; when it is empty, the bundled
            // person icon is shown instead.
            if (!TextUtils.isEmpty(profile.getEmail())) {
                Uri uri = Uri.parse(profile.getEmail());
                getAvatar().setImageURI(uri);
            } else {
                getAvatar().setImageResource(R.drawable.ic_person_vector);
            }
            if (getInstall() != null) {
                // Status 1 hides the install hint; any other status shows the uninstall tip text.
                if (profile.getStatus() == 1) {
                    getInstall().setVisibility(View.GONE);
                } else {
                    getInstall().setVisibility(View.VISIBLE);
                    getInstall().setText(context.getString(R.string.n_uninstall_tip));
                }
            }
        }
    }

    /**
     * Rebinding sends a new request, and later events for the old id fail the id check because it
     * compares against the current field.
     */
    public void bind(long ownerId, long id) {
        this.ownerId = ownerId;
        this.id = id;
        load();
    }

    public static int defaultValue = 1;

    /**
     * Looked up once and cached; throws IllegalStateException when the inflated layout has no view
     * with id avatar.
     */
    SimpleDraweeView getAvatar() {
        if (avatar == null) {
            avatar = (SimpleDraweeView) findViewById(R.id.avatar);
        }
        if (avatar == null) {
            throw new IllegalStateException("Must have an ImageView with id avatar");
        }
        return avatar;
    }

    /**
     * Unlike the other two getters, this returns null when there is no name view, which is why
     * callers null-check it.
     */
    TextView getName() {
        if (name == null) {
            name = (TextView) findViewById(R.id.name);
        }
        return name;
    }

    /**
     * Cached like getAvatar, and throws when no install_description view exists.
     */
    TextView getInstall() {
        if (install == null) {
            install = (TextView) findViewById(R.id.install_description);
        }
        if (install == null) {
            throw new IllegalStateException("Must hava an TextView with id install_description");
        }
        return install;
    }

}

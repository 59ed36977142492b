/*
 * Shows the display name of one vcard target, taken from the VcardManager cache or left empty
 * while a load is requested. It rewrites itself when a matching VcardSaved event arrives on the UI
 * bus, which only happens while the view is attached. setTarget covers a plain id and type.
 * setTargetWithSuffix keys the lookup by an owner as well, reads a PuVcard and appends a suffix.
 * clearTarget sets targetId to 0, which makes vCardUpdated ignore later events.
 */
package com.sankuai.xmpp.views;

import com.google.inject.Inject;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import roboguice.RoboGuice;

import unnamed.Subscribe;
import unnamed.PuVcard;
import unnamed.MainThreadEventBus;
import unnamed.VcardBase;
import unnamed.VcardId;
import unnamed.VcardManager;
import unnamed.VcardSaved;
import unnamed.VcardType;

public class NameTextView extends TextView {
    @Inject
    private VcardManager vcardController;
    @Inject
    private MainThreadEventBus uiBus;
    /**
     * A value of 0 means no target; both setters show empty text for it, and vCardUpdated skips
     * updates.
     */
    private long targetId;
    /**
     * Owner id, compared only when an updated vcard is of PUTYPE.
     */
    private long peerId;
    private VcardType targetType;
    /**
     * Appended only for PUTYPE updates and in setTargetWithSuffix, and only when non-empty.
     */
    private String suffix;

    public NameTextView(Context context) {
        super(context);
        injectMembers(context);
    }

    public NameTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        injectMembers(context);
    }

    public NameTextView(Context context, AttributeSet attrs,
                        int defStyle) {
        super(context, attrs, defStyle);
        injectMembers(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration exceptions are swallowed.
        try {
            uiBus.register(this);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        try {
            uiBus.unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDetachedFromWindow();
    }

    private void injectMembers(Context context) {
        RoboGuice.injectMembers(context, this);
    }

    /**
     * The text is empty when id is 0 or when the vcard is not cached yet; the requested vcard
     * later arrives through vCardUpdated. peerId and suffix keep any values from an earlier
     * setTargetWithSuffix call.
     */
    public void setTarget(long id, VcardType type) {
        this.targetId = id;
        this.targetType = type;
        VcardBase c = vcardController.getCachedContact(new VcardId(id, type));
        String name = null;
        if (c != null) {
            name = vcardController.getDisplayNameOf(c);
        } else {
            VcardId vcardId = new VcardId(id, type);
            vcardController.requestVcard(vcardId);
        }
        if (id == 0 || name == null) {
            setText("");
        } else {
            setText(name);
        }
    }

    public void setTargetWithSuffix(long id, long owner, VcardType type, String suffix) {
        this.targetId = id;
        this.peerId = owner;
        this.targetType = type;

        // The cached entry under the owner/id/type key must be a PuVcard, or this cast throws.
        PuVcard c = (PuVcard) vcardController.getCachedContact(new VcardId(owner, id, type));
        String name = null;
        if (c != null) {
            // The initial text uses the vcard's own name, while vCardUpdated uses
            // getDisplayNameOf.
            name = c.getName();
        } else {
            VcardId vcardId = new VcardId(owner, id, type);
            vcardController.requestVcard(vcardId);
        }
        if (id == 0 || name == null) {
            setText("");
        } else {
            if (!TextUtils.isEmpty(suffix)) {
                setText(name + suffix);
            } else {
                setText(name);
            }
        }
        // The suffix is stored only after the text is set; it is used by later vCardUpdated calls.
        this.suffix = suffix;
    }

    public void clearTarget() {
        this.targetId = 0;
    }

    @Subscribe
    public void vCardUpdated(VcardSaved event) {
        VcardBase contact = event.info;
        if (contact != null && this.targetId != 0) {
            // For PUTYPE, both owner and id must match. Any other vcard matches on id alone,
            // whatever its type.
            boolean needUpdate = contact.getVcardId().getVcardType() == VcardType.PUTYPE ? contact.getVcardId().getOwnerId() == peerId && contact.getVcardId().getId() == targetId : contact.getVcardId().getId() == targetId;
            if (needUpdate) {
                if (contact.getVcardId().getVcardType() == VcardType.PUTYPE && !TextUtils.isEmpty(suffix)) {
                    setText(vcardController.getDisplayNameOf(contact) + suffix);
                } else {
                    setText(vcardController.getDisplayNameOf(contact));
                }
            }
        }
    }
}

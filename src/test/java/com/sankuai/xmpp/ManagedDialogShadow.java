package com.sankuai.xmpp;

import android.app.Activity;
import android.app.Dialog;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * A device's Activity.removeDialog dismisses the managed dialog as it forgets it; Robolectric's
 * only forgets it, so a screen's "Please wait" stayed showing after its answer. This dismisses it,
 * as a device does.
 */
@Implements(Activity.class)
public class ManagedDialogShadow extends ShadowActivity {

    @Implementation
    @Override
    protected void removeDialog(int id) {
        Dialog dialog = getDialogById(id);
        if (dialog != null) {
            dialog.dismiss();
        }
        super.removeDialog(id);
    }
}

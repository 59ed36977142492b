/*
 * Callbacks that ActionDialog invokes with the clicked button view, just before it dismisses
 * itself.
 */
package com.sankuai.xmpp.roommanager;

import android.view.View;

public interface ActionDialogListener {
    void onConfirm(View view);

    void onCancel(View view);
}

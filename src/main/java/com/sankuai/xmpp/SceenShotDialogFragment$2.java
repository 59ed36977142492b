package com.sankuai.xmpp;

import android.content.DialogInterface;

/**
 * Cancel handler: closes the host activity along with the dialog.
 */
class SceenShotDialogFragment$2 implements DialogInterface.OnClickListener {
    final SceenShotDialogFragment fragment;

    SceenShotDialogFragment$2(SceenShotDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        fragment.getActivity().finish();
    }
}

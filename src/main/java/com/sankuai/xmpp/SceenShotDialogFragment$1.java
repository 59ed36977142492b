package com.sankuai.xmpp;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * OK handler: shares the screenshot described by the host activity's intent extras, then finishes
 * the host.
 */
class SceenShotDialogFragment$1 implements DialogInterface.OnClickListener {
    final SceenShotDialogFragment fragment;

    SceenShotDialogFragment$1(SceenShotDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        Intent screenshotIntent = new Intent("android.intent.action.SEND");
        // The MIME type and file path come from the host's "type" and "path" extras; path must be
        // non-null or new File throws.
        screenshotIntent.setType(fragment.getActivity().getIntent().getStringExtra("type"));
        String path = fragment.getActivity().getIntent().getStringExtra("path");
        screenshotIntent.putExtra("android.intent.extra.STREAM", Uri.fromFile(new File(path)));
        screenshotIntent.putExtra("screenshot", true);
        // Explicit component in this app's package, so the SEND intent goes straight to
        // SelectPeersActivity and no chooser appears.
        screenshotIntent.setComponent(new ComponentName(fragment.getActivity().getPackageName(), "com.sankuai.xmpp.SelectPeersActivity"));
        fragment.startActivity(screenshotIntent);
        // Finished right after starting the next screen, so back does not return to this dialog.
        fragment.getActivity().finish();
    }
}

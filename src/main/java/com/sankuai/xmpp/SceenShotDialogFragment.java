/*
 * Asks the user in a dialog whether to share a screenshot, and on OK sends the file to the peer
 * picker; either button then finishes the host activity. The file path and MIME type come from the
 * "path" and "type" extras of the host activity's launching intent.
 */
package com.sankuai.xmpp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;

public class SceenShotDialogFragment extends DialogFragment {
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.screen_notification);
		builder.setPositiveButton(android.R.string.ok,
				new ShareClick(this));
		builder.setNegativeButton(android.R.string.cancel,
				new CancelClick(this));

		// Create the AlertDialog object and return it
		AlertDialog alertDialog = builder.create();
		// Taps outside the dialog do not dismiss it, so a stray tap cannot close it without a
		// choice.
		alertDialog.setCanceledOnTouchOutside(false);
		return alertDialog;
	}

	private static class ShareClick implements DialogInterface.OnClickListener {
		final SceenShotDialogFragment fragment;

		ShareClick(SceenShotDialogFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(DialogInterface dialog, int id) {
			Intent screenshotIntent = new Intent("android.intent.action.SEND");
			screenshotIntent.setType(fragment.getActivity().getIntent().getStringExtra("type"));
			String path = fragment.getActivity().getIntent().getStringExtra("path");
			// The file is passed as a file Uri under the standard stream extra.
			screenshotIntent.putExtra("android.intent.extra.STREAM", Uri.fromFile(new File(path)));
			screenshotIntent.putExtra("screenshot", true);
			// The explicit component sends the share to SelectPeersActivity in this app rather
			// than letting the system choose a target.
			screenshotIntent.setComponent(new ComponentName(fragment.getActivity().getPackageName(), "com.sankuai.xmpp.SelectPeersActivity"));
			fragment.startActivity(screenshotIntent);
			// Finished right after starting the picker, so going back from the picker does not
			// return to this dialog.
			fragment.getActivity().finish();
		}
	}

	private static class CancelClick implements DialogInterface.OnClickListener {
		final SceenShotDialogFragment fragment;

		CancelClick(SceenShotDialogFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(DialogInterface dialog, int id) {
			fragment.getActivity().finish();
		}
	}
}

package com.sankuai.xmpp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

/**
 * Asks whether to share a screenshot. OK forwards it to peer selection; Cancel closes the host
 * activity.
 */
public class SceenShotDialogFragment extends DialogFragment {
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.screen_notification);
		builder.setPositiveButton(android.R.string.ok,
				new SceenShotDialogFragment$1(this));
		builder.setNegativeButton(android.R.string.cancel,
				new SceenShotDialogFragment$2(this));

		// Create the AlertDialog object and return it
		AlertDialog alertDialog = builder.create();
		// Touching outside does not dismiss it, so the user has to pick a button.
		alertDialog.setCanceledOnTouchOutside(false);
		return alertDialog;
	}
}

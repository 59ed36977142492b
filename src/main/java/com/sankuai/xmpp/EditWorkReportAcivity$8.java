package com.sankuai.xmpp;

import android.content.DialogInterface;

class  EditWorkReportAcivity$8 implements DialogInterface.OnClickListener {
	final EditWorkReportAcivity activity;
	EditWorkReportAcivity$8(EditWorkReportAcivity activity) {
		this.activity = activity;
	}

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// "Exit immediately" on the week tab's warning
											// discards the typed text and closes the screen.
											activity.finish();
										}
									}

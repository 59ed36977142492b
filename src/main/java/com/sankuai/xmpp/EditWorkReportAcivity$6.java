package com.sankuai.xmpp;

import android.view.View;

class EditWorkReportAcivity$6 implements View.OnClickListener {
	final EditWorkReportAcivity activity;
	EditWorkReportAcivity$6(EditWorkReportAcivity activity) {
		this.activity = activity;
	}

			@Override
			public void onClick(View v) {
				// Cancel leaves the selected indexes and subtitle unchanged.
				activity.pickerDialog.dismiss();
			}
		}

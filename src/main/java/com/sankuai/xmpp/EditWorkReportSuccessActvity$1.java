package com.sankuai.xmpp;

import android.view.View;

class EditWorkReportSuccessActvity$1 implements View.OnClickListener {
	final EditWorkReportSuccessActvity activity;
	EditWorkReportSuccessActvity$1(EditWorkReportSuccessActvity activity) {
		this.activity = activity;
	}

			@Override
			public void onClick(View v) {
				// Closes only this screen, because the edit screen has already finished itself.
				activity.finish();
			}
		}

package com.sankuai.xmpp;

import android.view.View;

class  EditWorkReportAcivity$1 implements View.OnClickListener {
	final EditWorkReportAcivity activity;
	EditWorkReportAcivity$1(EditWorkReportAcivity activity) {
		this.activity = activity;
	}

			@Override
			public void onClick(View v) {
				// Same exit check as the back key, so unsaved text prompts before closing.
				activity.confirmExit();
			}
		}

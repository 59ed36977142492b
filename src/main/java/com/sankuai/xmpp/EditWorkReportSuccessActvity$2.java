package com.sankuai.xmpp;

import android.content.Intent;
import android.view.View;

class  EditWorkReportSuccessActvity$2 implements View.OnClickListener {
	final EditWorkReportSuccessActvity activity;
	final int type;
	EditWorkReportSuccessActvity$2(EditWorkReportSuccessActvity activity, int type) {
		this.activity = activity;
		this.type = type;
	}

			@Override
			public void onClick(View v) {
				if (type == 0) {
					activity.logEvent("app_sdwr");
				} else if (type == 1) {
					activity.logEvent("app_swwr");
				}
				// Forwards the report message under "content" to SelectPeersActivity as
				// ACTION_SEND. This screen stays open afterwards.
				Intent intent = new Intent();
				intent.putExtra("msg_type", 13);
				intent.putExtra("content", activity.message);
				intent.setClass(activity,
						SelectPeersActivity.class);
				intent.setAction(Intent.ACTION_SEND);
				activity.startActivity(intent);
			}
		}

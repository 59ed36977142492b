/*
 * Shows the confirmation after a report is saved and lets the user forward it. It reads the "type"
 * and serializable "message" extras; the left button closes the screen, and the send button logs
 * an event by type and opens SelectPeersActivity with the message in an ACTION_SEND intent.
 */
package com.sankuai.xmpp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import unnamed.ActivityTitleBar;
import unnamed.RichTextBody;

public class EditWorkReportSuccessActvity extends BaseEventLogActivity {

	private ActivityTitleBar titleBar;
	RichTextBody message;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleBar = new ActivityTitleBar(this);
		titleBar.requestCustomTitle();
		setContentView(R.layout.activity_edit_work_report_success);
		titleBar.init();
        titleBar.setLeftText(R.string.back);
		titleBar.setTitleText(R.string.edit_work_report_submit);
		titleBar.setLeftListener(new CloseClick(this));
        titleBar.showLeftButton();
		// A missing type is read as 0, the daily report.
		int type = getIntent().getIntExtra("type", 0);
		message = (RichTextBody) getIntent().getSerializableExtra("message");
		findViewById(R.id.editworkreportsuccesssend).setOnClickListener(new SendReportClick(this, type));
	}

	private static class CloseClick implements View.OnClickListener {
		final EditWorkReportSuccessActvity activity;
		CloseClick(EditWorkReportSuccessActvity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}

	private static class SendReportClick implements View.OnClickListener {
		final EditWorkReportSuccessActvity activity;
		final int type;
		SendReportClick(EditWorkReportSuccessActvity activity, int type) {
			this.activity = activity;
			this.type = type;
		}

		@Override
		public void onClick(View v) {
			// Type 0 logs the daily send event and 1 the weekly one; any other value logs nothing
			// but still opens the picker.
			if (type == 0) {
				activity.logEvent("app_sdwr");
			} else if (type == 1) {
				activity.logEvent("app_swwr");
			}
			Intent intent = new Intent();
			intent.putExtra("msg_type", 13);
			intent.putExtra("content", activity.message);
			intent.setClass(activity,
					SelectPeersActivity.class);
			intent.setAction(Intent.ACTION_SEND);
			// This screen stays open beneath the peer picker.
			activity.startActivity(intent);
		}
	}
}

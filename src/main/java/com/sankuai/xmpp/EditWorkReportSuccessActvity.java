package com.sankuai.xmpp;

import android.os.Bundle;

import unnamed.ActivityTitleBar;
import unnamed.RichTextBody;

/**
 * Shown after a submit that did not come from FROM_RESULT. Lets the user forward the report
 * message to chosen peers.
 */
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
		titleBar.setLeftListener(new EditWorkReportSuccessActvity$1(this));
        titleBar.showLeftButton();
		// 0 for daily and 1 for weekly, as sent by EditWorkReportAcivity. It only chooses the
		// logged event.
		int type = getIntent().getIntExtra("type", 0);
		message = (RichTextBody) getIntent().getSerializableExtra("message");
		findViewById(R.id.editworkreportsuccesssend).setOnClickListener(new EditWorkReportSuccessActvity$2(this, type));
	}
}

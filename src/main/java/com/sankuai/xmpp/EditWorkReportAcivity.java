package com.sankuai.xmpp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.inject.Inject;
import com.sankuai.xmpp.utils.WeekDay;
import com.sankuai.xmpp.utils.WeekRange;
import com.sankuai.xmpp.utils.WeekUtils;
import com.sankuai.xmpp.views.WheelView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import unnamed.Subscribe;
import unnamed.ReportType;
import unnamed.RadioTitleBar;
import unnamed.ResultStatus;
import unnamed.RichTextBody;
import unnamed.SaveReportResult;
import unnamed.UserVcard;
import unnamed.VcardId;
import unnamed.VcardManager;
import unnamed.VcardType;

/**
 * Screen for writing a daily or weekly work report. A tab bar switches between a "day" and a
 * "week" fragment, and a wheel dialog picks the date the report is filed for.
 */
public class EditWorkReportAcivity extends BaseWorkReportActivity implements
		DateChangeListener {

	/**
	 * Values of the "from" extra. FROM_RESULT hands the built message back to the caller; any
	 * other value (default FROM_CHAT) opens the success screen instead.
	 */
	public static int FROM_RESULT = 0;
	public static int FROM_CHAT = 1;

	Dialog pickerDialog;
	WheelView wheelView;

	private RadioTitleBar titleBar;

	private int from;
	/**
	 * Also decides which fragment tag, "day" or "week", the submit and exit handlers look up, so
	 * it must change together with the checked tab.
	 */
	int weekType = 0; // 0 daily. 1 weekly
	ProgressDialog progressDialog;

	@Inject
	private VcardManager vcardController;

	/**
	 * -1 means nothing picked yet. Submit then falls back to today or the current week, and the
	 * picker opens at the first item.
	 */
	int selectedWeekIndex = -1;
	int selectedDayIndex = -1;
	ArrayList<WeekRange> weekItems = new ArrayList<WeekRange>();
	ArrayList<WeekDay> dayItems = new ArrayList<WeekDay>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before the title bar is set up because it chooses the right button's text below.
		from = getIntent().getIntExtra("from", FROM_CHAT);
		titleBar = new RadioTitleBar(this);
		titleBar.requestCustomTitle();
		setContentView(R.layout.activity_edit_work_report);
		titleBar.init();
		titleBar.setLeftTitle(R.string.edit_work_report_day);
		titleBar.setRightTitle(R.string.edit_work_report_week);
		// On restore the fragments come back from the saved state, so only the tab is restored
		// here. Adding a "day" fragment again would put a second one under the same tag.
		if (savedInstanceState != null) {
			weekType = savedInstanceState.getInt("week_type");
			if (weekType == 0) {
				titleBar.selectTab(0);
			} else {
				titleBar.selectTab(1);
			}
		} else {
			// A fresh start always opens on the daily tab with a type 0 fragment tagged "day".
			titleBar.selectTab(0);
			EditWorkReportFragment fragment = new EditWorkReportFragment();
			Bundle arguments = new Bundle();
			arguments.putInt("type", 0);
			fragment.setArguments(arguments);
			getSupportFragmentManager().beginTransaction()
					.add(R.id.editWorkreportfragmentlayout, fragment, "day")
					.commit();
		}
		titleBar.setLeftListener(new EditWorkReportAcivity$1(this));
		if (from == FROM_RESULT) {
			titleBar.setRightText(R.string.edit_work_report_send);
		} else {
			titleBar.setRightText(R.string.edit_work_report_submit);
		}
		titleBar.setRightListener(new EditWorkReportAcivity$2(this));
		titleBar.setLeftCheckListener(new EditWorkReportAcivity$3(this));
		titleBar.setRightCheckListener(new EditWorkReportAcivity$4(this));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Read back in onCreate to check the matching tab.
		outState.putInt("week_type", weekType);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onDateChanged(int type, Date date) {
		// The dialog and wheel are built once and reused. Only the listeners and items are
		// refreshed on each call.
		if (pickerDialog == null) {
			pickerDialog = new Dialog(this,
					R.style.notification_style_transparent);
			pickerDialog.setContentView(R.layout.activity_date_picker_dialog);
			wheelView = (WheelView) pickerDialog
					.findViewById(R.id.editWorkreportfragmentlayout);
			WindowManager.LayoutParams params = pickerDialog.getWindow()
					.getAttributes();
			params.width = WindowManager.LayoutParams.MATCH_PARENT;
			params.height = getResources().getDimensionPixelOffset(
					R.dimen.select_peer_height);
			params.gravity = Gravity.LEFT | Gravity.BOTTOM;
			params.x = 0;
			params.y = -10;
			pickerDialog.onWindowAttributesChanged(params);
			pickerDialog.setCanceledOnTouchOutside(true);
		}

		// set click listener
		View view = pickerDialog.findViewById(R.id.confirm);
		// Re-bound on every open so the confirm handler sees the type of the fragment that asked.
		view.setOnClickListener(new EditWorkReportAcivity$5(this, type));
		view = pickerDialog.findViewById(R.id.cancel);
		view.setOnClickListener(new EditWorkReportAcivity$6(this));
		// type 1 lists weeks, type 0 lists days
		if (type == 1) {
			// The lists are rebuilt on each open, and the stored selected indexes are positions in
			// them. The submit handler checks those indexes against the list size.
			ArrayList<WeekRange> weeks = WeekUtils.getWeekRanges();
			weekItems.clear();
			weekItems.addAll(weeks);
			ArrayList<String> labels = new ArrayList<String>();
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
			for (WeekRange range : weekItems) {
				// Each label reads "<label>  yyyy/MM/dd-yyyy/MM/dd", with two spaces after the
				// label.
				labels.add(range.label + "  " + formatter.format(range.start) + "-"
						+ formatter.format(range.end));
			}
			if (selectedWeekIndex == -1) {
				wheelView.setItems(labels, 0);
			} else {
				wheelView.setItems(labels, selectedWeekIndex);
			}
		} else if (type == 0) {
			ArrayList<WeekDay> days = WeekUtils.getRecentDays();
			dayItems.clear();
			dayItems.addAll(days);
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
			ArrayList<String> labels = new ArrayList<String>();
			for (WeekDay day : days) {
				labels.add(day.weekName + "  " + formatter.format(day.date));
			}
			if (selectedDayIndex == -1) {
				wheelView.setItems(labels, 0);
			} else {
				wheelView.setItems(labels, selectedDayIndex);
			}
		}
		pickerDialog.show();
	}

	@Override
	public void onBackPressed() {
		// Back goes through the same unsaved-input check as the left title button.
		confirmExit();
	}

	/**
	 * Asks before leaving when the visible tab's fragment has title or content text. With no
	 * fragment found or no input it finishes at once. A weekType other than 0 or 1 does nothing.
	 */
	final void confirmExit() {
		if (weekType == 0) {
			EditWorkReportFragment fragment = (EditWorkReportFragment) getSupportFragmentManager()
					.findFragmentByTag("day");
			if (fragment != null) {
				if (!fragment.hasNoInput()) {
					new AlertDialog.Builder(this)
							.setTitle(R.string.edit_work_report_cancel_warning)
							.setPositiveButton(
									R.string.edit_work_report_exit_immediately,
									new EditWorkReportAcivity$7(this))
							.setNegativeButton(R.string.edit_continue, null)
							.show();
				} else {
					finish();
				}
			} else {
				finish();
			}
		} else if (weekType == 1) {
			EditWorkReportFragment fragment = (EditWorkReportFragment) getSupportFragmentManager()
					.findFragmentByTag("week");
			if (fragment != null) {
				if (!fragment.hasNoInput()) {
					new AlertDialog.Builder(this)
							.setTitle(R.string.edit_work_report_cancel_warning)
							.setPositiveButton(
									R.string.edit_work_report_exit_immediately,
									new EditWorkReportAcivity$8(this))
							.setNegativeButton(R.string.edit_continue, null)
							.show();
				} else {
					finish();
				}
			} else {
				finish();
			}
		}
	}

	/**
	 * Receives the result of a save request posted by the fragment. The progress dialog is
	 * dismissed first, whatever the status.
	 */
	@Subscribe
	public void sendWorkReport(SaveReportResult result) {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		if (result.status == ResultStatus.SUCCESS) {
			SimpleDateFormat reportFormatter = new SimpleDateFormat("yyyy-MM-dd");
			// result.date is read as epoch milliseconds.
			Date reportDate = new Date(result.date);
			UserVcard myVcard = (UserVcard) vcardController.getContact(
					new VcardId(DxContext.getInstance().getUid(),
							VcardType.UTYPE));
			// Empty name when no vcard is found for the own uid.
			String myName = "";
			if (myVcard != null) {
				myName = myVcard.getName();
			}
			RichTextBody message = createReportMessage(result.reportId, myName,
					result.type, result.work, result.plan,
					reportFormatter.format(reportDate));
			// FROM_RESULT returns the message through setResult. Otherwise the success screen gets
			// type 1 for week and 0 for day, the same mapping as weekType.
			if (from == FROM_RESULT) {
				if (result.type == ReportType.WEEK) {
					logEvent("app_wwrfmsg");
				} else if (result.type == ReportType.DAY) {
					logEvent("app_dwrfmsg");
				}
				Intent data = new Intent();
				data.putExtra("content", message);
				setResult(RESULT_OK, data);
				finish();
			} else {
				if (result.type == ReportType.WEEK) {
					logEvent("app_wwrfmirco");
				} else if (result.type == ReportType.DAY) {
					logEvent("app_dwrfmicro");
				}
				Intent intent = new Intent(EditWorkReportAcivity.this,
						EditWorkReportSuccessActvity.class);
				intent.putExtra("message", message);
				if (result.type == ReportType.WEEK) {
					intent.putExtra("type", 1);
				} else if (result.type == ReportType.DAY) {
					intent.putExtra("type", 0);
				}
				startActivity(intent);
				finish();
			}

		} else if (result.status == ResultStatus.ERROR) {
			// ERROR means the submit failed; any other non-success status is shown as invalid
			// input.
			Toast.makeText(EditWorkReportAcivity.this,
					R.string.edit_work_report_submit_failed, Toast.LENGTH_SHORT)
					.show();
		} else {
			Toast.makeText(EditWorkReportAcivity.this,
					R.string.edit_work_report_invaild_input, Toast.LENGTH_SHORT)
					.show();
		}
	}
}

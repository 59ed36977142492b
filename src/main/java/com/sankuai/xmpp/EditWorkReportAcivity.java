/*
 * Hosts a daily and a weekly report editor, each an EditWorkReportFragment found by the tag "day"
 * or "week", and switches between them with the title bar's two radio tabs while weekType records
 * which one is active. A fragment's date tap calls onDateChanged, which fills weekItems or
 * dayItems and shows a wheel picker; confirming stores the chosen index, and the submit button
 * later turns that index into a yyyy-MM-dd string for the fragment's submitReport. The save
 * outcome comes back through the subscribed sendWorkReport, which closes the progress dialog and
 * either returns the built message to the caller or opens the success screen. The from extra
 * decides that last branch and also the submit button's label.
 */
package com.sankuai.xmpp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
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

import unnamed.CheckListener;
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

public class EditWorkReportAcivity extends BaseWorkReportActivity implements
		DateChangeListener {

	/**
	 * Values for the "from" intent extra; FROM_RESULT makes a successful save return the message
	 * through setResult, while any other value, including the FROM_CHAT default, opens
	 * EditWorkReportSuccessActvity.
	 */
	public static int FROM_RESULT = 0;
	public static int FROM_CHAT = 1;

	/**
	 * Built on the first onDateChanged and reused afterwards; wheelView is looked up from it at
	 * the same time, so both stay null until the first date tap.
	 */
	Dialog pickerDialog;
	WheelView wheelView;

	private RadioTitleBar titleBar;

	private int from;
	int weekType = 0; // 0 daily. 1 weekly
	ProgressDialog progressDialog;

	@Inject
	private VcardManager vcardController;

	/**
	 * Positions in weekItems and dayItems last confirmed in the picker; -1 means nothing was
	 * picked, and SubmitClick then falls back to today or the current week.
	 */
	int selectedWeekIndex = -1;
	int selectedDayIndex = -1;
	/**
	 * Refilled on every picker open, so the indices above refer to the list the wheel last showed.
	 */
	ArrayList<WeekRange> weekItems = new ArrayList<WeekRange>();
	ArrayList<WeekDay> dayItems = new ArrayList<WeekDay>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without the extra the activity behaves as if opened from chat.
		from = getIntent().getIntExtra("from", FROM_CHAT);
		titleBar = new RadioTitleBar(this);
		titleBar.requestCustomTitle();
		setContentView(R.layout.activity_edit_work_report);
		titleBar.init();
		titleBar.setLeftTitle(R.string.edit_work_report_day);
		titleBar.setRightTitle(R.string.edit_work_report_week);
		// On recreation the FragmentManager restores the fragments it already holds, so only the
		// saved tab is reselected; adding a fragment here again would stack a second "day"
		// fragment in the container.
		if (savedInstanceState != null) {
			weekType = savedInstanceState.getInt("week_type");
			if (weekType == 0) {
				titleBar.selectTab(0);
			} else {
				titleBar.selectTab(1);
			}
		} else {
			titleBar.selectTab(0);
			// First launch starts on the daily tab with its fragment already added; the weekly
			// fragment is created only when WeekTabCheck first runs.
			EditWorkReportFragment fragment = new EditWorkReportFragment();
			Bundle arguments = new Bundle();
			arguments.putInt("type", 0);
			fragment.setArguments(arguments);
			getSupportFragmentManager().beginTransaction()
					.add(R.id.editWorkreportfragmentlayout, fragment, "day")
					.commit();
		}
		titleBar.setLeftListener(new ExitClick(this));
		if (from == FROM_RESULT) {
			titleBar.setRightText(R.string.edit_work_report_send);
		} else {
			titleBar.setRightText(R.string.edit_work_report_submit);
		}
		titleBar.setRightListener(new SubmitClick(this));
		titleBar.setLeftCheckListener(new DayTabCheck(this));
		titleBar.setRightCheckListener(new WeekTabCheck(this));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saved so onCreate can reselect the same tab after the activity is recreated.
		outState.putInt("week_type", weekType);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Called from a fragment's date selector with its report type, 1 for weekly and 0 for daily.
	 */
	@Override
	public void onDateChanged(int type, Date date) {
		if (pickerDialog == null) {
			pickerDialog = new Dialog(this,
					R.style.notification_style_transparent);
			pickerDialog.setContentView(R.layout.activity_date_picker_dialog);
			wheelView = (WheelView) pickerDialog
					.findViewById(R.id.editWorkreportfragmentlayout);
			// The dialog spans the screen width, takes its height from select_peer_height and sits
			// at the bottom-left of the window.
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
		// Listeners are replaced on each open because the confirm handler carries this call's
		// type, so one dialog serves both tabs.
		view.setOnClickListener(new PickerConfirmClick(this, type));
		view = pickerDialog.findViewById(R.id.cancel);
		view.setOnClickListener(new PickerCancelClick(this));
		// type 1 lists weeks, type 0 lists days
		if (type == 1) {
			ArrayList<WeekRange> weeks = WeekUtils.getWeekRanges();
			weekItems.clear();
			weekItems.addAll(weeks);
			ArrayList<String> labels = new ArrayList<String>();
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
			for (WeekRange range : weekItems) {
				// Each entry reads the range label, two spaces, then start-end, shown as "label
				// yyyy/MM/dd-yyyy/MM/dd".
				labels.add(range.label + "  " + formatter.format(range.start) + "-"
						+ formatter.format(range.end));
			}
			// The wheel reopens on the last confirmed week, or on the first entry when none has
			// been confirmed.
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
			// Days follow the same rule: index 0 until a day has been confirmed.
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
		// Back goes through the same unsaved-input check as the title bar's left button.
		confirmExit();
	}

	/**
	 * Asks for confirmation only when the active tab's fragment has text in its title or content
	 * field; a missing fragment or empty fields finish at once. The inactive tab's input is not
	 * checked.
	 */
	final void confirmExit() {
		if (weekType == 0) {
			EditWorkReportFragment fragment = (EditWorkReportFragment) getSupportFragmentManager()
					.findFragmentByTag("day");
			if (fragment != null) {
				if (!fragment.hasNoInput()) {
					// Only the positive button finishes; the continue button has no listener, so
					// the dialog just closes and editing goes on.
					new AlertDialog.Builder(this)
							.setTitle(R.string.edit_work_report_cancel_warning)
							.setPositiveButton(
									R.string.edit_work_report_exit_immediately,
									new DayExitConfirm(this))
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
									new WeekExitConfirm(this))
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
	 * Runs when the bus delivers a SaveReportResult after a submit started by SubmitClick; the
	 * progress dialog is closed first, whatever the status.
	 */
	@Subscribe
	public void sendWorkReport(SaveReportResult result) {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		if (result.status == ResultStatus.SUCCESS) {
			SimpleDateFormat reportFormatter = new SimpleDateFormat("yyyy-MM-dd");
			// result.date is read as epoch milliseconds and written back into the message as
			// yyyy-MM-dd.
			Date reportDate = new Date(result.date);
			UserVcard myVcard = (UserVcard) vcardController.getContact(
					new VcardId(DxContext.getInstance().getUid(),
							VcardType.UTYPE));
			// The sender name stays empty when the user's own vcard is not available.
			String myName = "";
			if (myVcard != null) {
				myName = myVcard.getName();
			}
			RichTextBody message = createReportMessage(result.reportId, myName,
					result.type, result.work, result.plan,
					reportFormatter.format(reportDate));
			// FROM_RESULT hands the message back to the starting activity under "content"; the
			// other path passes it as "message" to the success screen, with "type" 1 for weekly
			// and 0 for daily so that screen can log the matching event.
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
			// An ERROR status keeps the editor open with its text intact; any status other than
			// SUCCESS and ERROR is reported as invalid input.
			Toast.makeText(EditWorkReportAcivity.this,
					R.string.edit_work_report_submit_failed, Toast.LENGTH_SHORT)
					.show();
		} else {
			Toast.makeText(EditWorkReportAcivity.this,
					R.string.edit_work_report_invaild_input, Toast.LENGTH_SHORT)
					.show();
		}
	}

	private static class ExitClick implements View.OnClickListener {
		final EditWorkReportAcivity activity;
		ExitClick(EditWorkReportAcivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.confirmExit();
		}
	}

	private static class SubmitClick implements View.OnClickListener {
		final EditWorkReportAcivity activity;
		SubmitClick(EditWorkReportAcivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Reads the active tab, turns the confirmed picker index into a yyyy-MM-dd date and
			// passes it to that fragment's submitReport, which parses the same pattern back.
			WeekDay selectedDay = null;
			WeekRange selectedWeek = null;
			if (activity.weekType == 0) {
				EditWorkReportFragment fragment = (EditWorkReportFragment) activity.getSupportFragmentManager()
						.findFragmentByTag("day");
				if (fragment != null) {
					// The index is used only when it was confirmed and still lies inside the list;
					// for example index 2 with seven dayItems selects dayItems.get(2), while -1
					// falls through to today.
					if (activity.selectedDayIndex < activity.dayItems.size()
							&& activity.selectedDayIndex != -1) {
						selectedDay = activity.dayItems.get(activity.selectedDayIndex);
					}
					boolean status = false;
					// without a picked day the report is for today
					if (selectedDay != null) {
						SimpleDateFormat formatter = new SimpleDateFormat(
								"yyyy-MM-dd");
						status = fragment.submitReport(formatter
								.format(selectedDay.date));
					} else {
						SimpleDateFormat formatter = new SimpleDateFormat(
								"yyyy-MM-dd");
						status = fragment.submitReport(formatter
								.format(new Date()));
					}
					// submitReport returns false when both fields are blank, so the progress
					// dialog appears only for a request that was actually posted; one
					// ProgressDialog is created on first use and reused.
					if (status) {
						if (activity.progressDialog == null) {
							activity.progressDialog = new ProgressDialog(
									activity);
						}
						activity.progressDialog
								.setMessage(activity.getResources()
										.getString(
												R.string.edit_work_report_submitting));
						activity.progressDialog.show();
					}
				}
			} else if (activity.weekType == 1) {
				EditWorkReportFragment fragment = (EditWorkReportFragment) activity.getSupportFragmentManager()
						.findFragmentByTag("week");
				if (fragment != null) {
					if (activity.selectedWeekIndex < activity.weekItems.size()
							&& activity.selectedWeekIndex != -1) {
						selectedWeek = activity.weekItems.get(activity.selectedWeekIndex);
					}
					boolean status = false;
					// without a picked week the report is for the current week
					if (selectedWeek != null) {
						SimpleDateFormat formatter = new SimpleDateFormat(
								"yyyy-MM-dd");
						status = fragment.submitReport(formatter
								.format(selectedWeek.start));
					} else {
						SimpleDateFormat formatter = new SimpleDateFormat(
								"yyyy-MM-dd");
						// The current week is keyed by its start date as formatted by WeekUtils,
						// matching selectedWeek.start in the branch above.
						status = fragment.submitReport(WeekUtils
								.formatWeekStart(new Date(), formatter));
					}
					if (status) {
						if (activity.progressDialog == null) {
							activity.progressDialog = new ProgressDialog(
									activity);
						}
						activity.progressDialog
								.setMessage(activity.getResources()
										.getString(
												R.string.edit_work_report_submitting));
						activity.progressDialog.show();
					}
				}
			}

		}
	}

	/**
	 * Fragments are hidden and shown rather than replaced, so the text typed in each tab survives
	 * switching between them.
	 */
	private static class DayTabCheck implements CheckListener
	{
		final EditWorkReportAcivity activity;
		DayTabCheck(EditWorkReportAcivity activity) {
			this.activity = activity;
		}

		@Override
		public void onChecked() {
			activity.weekType = 0;
			Fragment weekFragment = activity.getSupportFragmentManager().findFragmentByTag(
					"week");
			Fragment dayFragment = activity.getSupportFragmentManager().findFragmentByTag("day");
			// The daily fragment is added the first time it is needed; later switches only change
			// visibility, all in one transaction.
			if (dayFragment == null) {
				Fragment newFragment = new EditWorkReportFragment();
				Bundle bundle = new Bundle();
				bundle.putInt("type", 0);
				newFragment.setArguments(bundle);
				FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
				transaction.add(R.id.editWorkreportfragmentlayout,
						newFragment, "day");
				if (weekFragment != null) {
					transaction.hide(weekFragment);
				}
				transaction.commit();
			} else {
				FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
				if (weekFragment != null) {
					transaction.hide(weekFragment);
				}
				transaction.show(dayFragment);
				transaction.commit();
			}
		}
	}

	/**
	 * Mirror of DayTabCheck for the weekly tab; the weekly fragment is created here with type 1 on
	 * the first switch.
	 */
	private static class WeekTabCheck implements CheckListener {
		final EditWorkReportAcivity activity;
		WeekTabCheck(EditWorkReportAcivity activity) {
			this.activity = activity;
		}

		@Override
		public void onChecked() {
			activity.weekType = 1;
			Fragment weekFragment = activity.getSupportFragmentManager().findFragmentByTag(
					"week");
			Fragment dayFragment = activity.getSupportFragmentManager().findFragmentByTag("day");
			if (weekFragment == null) {
				Fragment newFragment = new EditWorkReportFragment();
				Bundle bundle = new Bundle();
				bundle.putInt("type", 1);
				newFragment.setArguments(bundle);
				FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
				transaction.add(R.id.editWorkreportfragmentlayout,
						newFragment, "week");
				if (dayFragment != null) {
					transaction.hide(dayFragment);
				}
				transaction.commit();
			} else {
				FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
				if (dayFragment != null) {
					transaction.hide(dayFragment);
				}
				transaction.show(weekFragment);
				transaction.commit();
			}
		}
	}

	private static class PickerConfirmClick implements View.OnClickListener {
		final EditWorkReportAcivity activity;
		final int  type;
		PickerConfirmClick(EditWorkReportAcivity activity, int type) {
			this.activity = activity;
			this.type = type;
		}

		@Override
		public void onClick(View v) {
			// Stores the wheel's current position as the confirmed index and writes the week into
			// the weekly fragment's subtitle as "MM/dd-MM/dd label".
			if (type == 1) {
				activity.selectedWeekIndex = activity.wheelView.getSelected();
				WeekRange range = activity.weekItems.get(activity.selectedWeekIndex);
				if (range != null) {
					EditWorkReportFragment fragment = (EditWorkReportFragment) activity.getSupportFragmentManager()
							.findFragmentByTag("week");
					if (fragment != null) {
						SimpleDateFormat formatter = new SimpleDateFormat(
								"MM/dd");
						fragment.setSubtitle(formatter.format(range.start)
								+ "-" + formatter.format(range.end) + " "
								+ range.label);
					}
				}
			} else if (type == 0) {
				activity.selectedDayIndex = activity.wheelView.getSelected();
				// For a day the subtitle becomes "MM/dd weekName" and the fragment's today and
				// tomorrow labels are recomputed from a copy of the picked date.
				WeekDay day = activity.dayItems.get(activity.selectedDayIndex);
				if (day != null) {
					EditWorkReportFragment fragment = (EditWorkReportFragment) activity.getSupportFragmentManager()
							.findFragmentByTag("day");
					if (fragment != null) {
						SimpleDateFormat formatter = new SimpleDateFormat(
								"MM/dd");
						fragment.setSubtitle(formatter.format(day.date) + " "
								+ day.weekName);
						Date date = new Date();
						date.setTime(day.date.getTime());
						fragment.updateDateLabels(date);
					}
				}
			}
			// The dialog closes whether or not a matching fragment was found.
			activity.pickerDialog.dismiss();
		}
	}

	private static class PickerCancelClick implements View.OnClickListener {
		final EditWorkReportAcivity activity;
		PickerCancelClick(EditWorkReportAcivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Cancel leaves the stored indices unchanged, so submit keeps using the previous
			// choice.
			activity.pickerDialog.dismiss();
		}
	}

	private static class DayExitConfirm implements DialogInterface.OnClickListener {
		final EditWorkReportAcivity activity;
		DayExitConfirm(EditWorkReportAcivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(
				DialogInterface dialog,
				int which) {
			// Leaving discards the typed report; nothing is saved.
			activity.finish();
		}
	}

	private static class WeekExitConfirm implements DialogInterface.OnClickListener {
		final EditWorkReportAcivity activity;
		WeekExitConfirm(EditWorkReportAcivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(
				DialogInterface dialog,
				int which) {
			activity.finish();
		}
	}
}

package com.sankuai.xmpp;

import android.app.ProgressDialog;
import android.view.View;

import com.sankuai.xmpp.utils.WeekDay;
import com.sankuai.xmpp.utils.WeekRange;
import com.sankuai.xmpp.utils.WeekUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Submit button. Sends the visible tab's report for the picked day or week, or for today or the
 * current week when nothing was picked.
 */
class EditWorkReportAcivity$2 implements View.OnClickListener {
	final EditWorkReportAcivity activity;
	EditWorkReportAcivity$2(EditWorkReportAcivity activity) {
		this.activity = activity;
	}

			@Override
			public void onClick(View v) {
				WeekDay selectedDay = null;
				WeekRange selectedWeek = null;
				if (activity.weekType == 0) {
					EditWorkReportFragment fragment = (EditWorkReportFragment) activity.getSupportFragmentManager()
							.findFragmentByTag("day");
					if (fragment != null) {
						// Skips -1 and any index not inside the current list.
						if (activity.selectedDayIndex < activity.dayItems.size()
								&& activity.selectedDayIndex != -1) {
							selectedDay = activity.dayItems.get(activity.selectedDayIndex);
						}
						boolean status = false;
						// without a picked day the report is for today
						if (selectedDay != null) {
							SimpleDateFormat formatter = new SimpleDateFormat(
									"yyyy-MM-dd");
							// Dates go out as "yyyy-MM-dd"; the fragment parses them back with the
							// same pattern.
							status = fragment.submitReport(formatter
									.format(selectedDay.date));
						} else {
							SimpleDateFormat formatter = new SimpleDateFormat(
									"yyyy-MM-dd");
							status = fragment.submitReport(formatter
									.format(new Date()));
						}
						// false means title and content were both empty and the fragment already
						// showed a tip, so no progress dialog.
						if (status) {
							// One dialog is reused across submits; sendWorkReport dismisses it.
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
							// The start date of the picked week identifies the weekly report.
							status = fragment.submitReport(formatter
									.format(selectedWeek.start));
						} else {
							SimpleDateFormat formatter = new SimpleDateFormat(
									"yyyy-MM-dd");
							// formatWeekStart gets the same pattern so the fragment can parse its
							// output.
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

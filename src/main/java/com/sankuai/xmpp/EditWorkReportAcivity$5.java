package com.sankuai.xmpp;

import android.view.View;

import com.sankuai.xmpp.utils.WeekDay;
import com.sankuai.xmpp.utils.WeekRange;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Confirm button of the date picker. type is the report type of the fragment that opened the
 * dialog.
 */
class EditWorkReportAcivity$5 implements View.OnClickListener {
	final EditWorkReportAcivity activity;
	final int  type;
	EditWorkReportAcivity$5(EditWorkReportAcivity activity, int type) {
		this.activity = activity;
		this.type = type;
	}

			@Override
			public void onClick(View v) {
				if (type == 1) {
					// The stored index is read later by submit and reopens the wheel at the same
					// item.
					activity.selectedWeekIndex = activity.wheelView.getSelected();
					WeekRange range = activity.weekItems.get(activity.selectedWeekIndex);
					if (range != null) {
						EditWorkReportFragment fragment = (EditWorkReportFragment) activity.getSupportFragmentManager()
								.findFragmentByTag("week");
						if (fragment != null) {
							SimpleDateFormat formatter = new SimpleDateFormat(
									"MM/dd");
							// Subtitle reads "MM/dd-MM/dd <label>" for the picked week.
							fragment.setSubtitle(formatter.format(range.start)
									+ "-" + formatter.format(range.end) + " "
									+ range.label);
						}
					}
				} else if (type == 0) {
					activity.selectedDayIndex = activity.wheelView.getSelected();
					WeekDay day = activity.dayItems.get(activity.selectedDayIndex);
					if (day != null) {
						EditWorkReportFragment fragment = (EditWorkReportFragment) activity.getSupportFragmentManager()
								.findFragmentByTag("day");
						if (fragment != null) {
							SimpleDateFormat formatter = new SimpleDateFormat(
									"MM/dd");
							fragment.setSubtitle(formatter.format(day.date) + " "
									+ day.weekName);
							// A copy of the day's time is passed, so the fragment does not get the
							// list item's own Date object.
							Date date = new Date();
							date.setTime(day.date.getTime());
							fragment.updateDateLabels(date);
						}
					}
				}
				// Dismissed in every branch, also when no fragment is found.
				activity.pickerDialog.dismiss();
			}
		}

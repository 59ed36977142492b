package com.sankuai.xmpp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import unnamed.CheckListener;

/**
 * Day tab handler. weekType is set first so submit, exit and the picker look up the "day"
 * fragment.
 */
class EditWorkReportAcivity$3 implements CheckListener
 {
	final EditWorkReportAcivity activity;
	EditWorkReportAcivity$3(EditWorkReportAcivity activity) {
		this.activity = activity;
	}

			@Override
			public void onChecked() {
				activity.weekType = 0;
				Fragment weekFragment = activity.getSupportFragmentManager().findFragmentByTag(
						"week");
				Fragment dayFragment = activity.getSupportFragmentManager().findFragmentByTag("day");
				// The "day" fragment is created only on the first switch. Later switches reuse the
				// existing instance instead of adding a second one under the same tag.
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

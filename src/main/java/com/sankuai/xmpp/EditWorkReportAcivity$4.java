package com.sankuai.xmpp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import unnamed.CheckListener;

/**
 * Week tab handler. weekType is set first so submit, exit and the picker look up the "week"
 * fragment.
 */
class EditWorkReportAcivity$4 implements CheckListener {
	final EditWorkReportAcivity activity;
	EditWorkReportAcivity$4(EditWorkReportAcivity activity) {
		this.activity = activity;
	}

			@Override
			public void onChecked() {
				activity.weekType = 1;
				Fragment weekFragment = activity.getSupportFragmentManager().findFragmentByTag(
						"week");
				Fragment dayFragment = activity.getSupportFragmentManager().findFragmentByTag("day");
				// The "week" fragment is created only on the first switch. Later switches reuse
				// the existing instance instead of adding a second one under the same tag.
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

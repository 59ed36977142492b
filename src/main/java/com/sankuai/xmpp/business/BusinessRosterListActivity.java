/*
 * Shows the business roster screen. It sets up a title bar whose back button acts like the system
 * back key, hosts BusinessRosterListFragment in the content area and sets the business title.
 */
package com.sankuai.xmpp.business;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.sankuai.xmpp.BaseFragmentActivity;
import com.sankuai.xmpp.R;

import unnamed.ActivityTitleBar;

public class BusinessRosterListActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleBar = new ActivityTitleBar(this);
        titleBar.prepareWindow();
        setContentView(R.layout.activity_single_fragment);
        titleBar.setupTitleBar();
        titleBar.showBackButton();
        titleBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Only on a fresh start; after a recreation the fragment manager restores the existing
        // fragment, so a second copy is not stacked.
        if (savedInstanceState == null) {
            BusinessRosterListFragment chatFragment = new BusinessRosterListFragment();
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(android.R.id.content, chatFragment, BusinessRosterListFragment.class.getSimpleName
                    ());
            fragmentTransaction.commit();
        }
        titleBar.setTitle(R.string.business_title);
    }

    private ActivityTitleBar titleBar;
}

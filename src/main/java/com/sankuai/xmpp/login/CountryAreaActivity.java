/*
 * Screen for picking a country calling code: it sets up a custom title bar whose left button
 * closes the screen, then hosts CountryListFragment, which sets the result and finishes when a
 * country is tapped.
 */
package com.sankuai.xmpp.login;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import roboguice.activity.RoboFragmentActivity;

import unnamed.ActivityTitleBar;

public class CountryAreaActivity extends RoboFragmentActivity {

    private ActivityTitleBar titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleBar = new ActivityTitleBar(this);
        titleBar.requestCustomTitle();
        setContentView(2130968611);
        titleBar.setupTitleView();
        titleBar.setTitle(getString(2131231115));
        titleBar.showLeftButton();
        titleBar.setLeftButtonText(2131230779);
        titleBar.setLeftButtonClickListener(new BackClickListener(this));
        // The fragment is added only on a fresh start; after recreation the fragment manager
        // restores the existing one, and this check keeps it from being replaced by a new
        // instance.
        if (savedInstanceState == null) {
            CountryListFragment fragment = new CountryListFragment();
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // It fills the activity's root content area, android.R.id.content.
            fragmentTransaction.replace(android.R.id.content, fragment, "CountryListFragment");
            fragmentTransaction.commit();
        }
    }
}

/*
 * Hosts SubscriptionListFragment below the title bar, where the left button acts as back and the
 * title shows the public account list.
 */
package com.sankuai.xmpp;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import unnamed.ActivityTitleBar;

/**
 * 公共号列表
 */
public class SubscriptionActivity extends BaseFragmentActivity {
    private ActivityTitleBar titleBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleBar = new ActivityTitleBar(this);
        titleBar.requestTitleFeature();
        setContentView(R.layout.activity_pub_list);
        titleBar.applyTitleLayout();
        titleBar.showLeftButton();
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View x) {
                onBackPressed();
            }
        });
        // The fragment is added only on first creation. After recreation, the fragment manager
        // restores the existing one, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            SubscriptionListFragment subscriptionListFragment = new SubscriptionListFragment();

            FragmentTransaction ft = getSupportFragmentManager()
                    .beginTransaction();
            ft.add(android.R.id.content, subscriptionListFragment, "subscription");
            ft.commit();
        }

        titleBar.setTitle(R.string.public_no_list);
    }
}

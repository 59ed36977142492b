/*
 * Hosts group management for the group id passed in the intent extra "gid", swapping between two
 * fragments in one container. GroupManagerFragment is added on first creation. Its ClickCallback
 * call hides it and adds TransferGroupManagerFragment in the same container. While the transfer
 * fragment exists, back press undoes that swap instead of closing the activity. The title bar is
 * exposed through getTitleBarController so fragments can set their titles.
 */
package com.sankuai.xmpp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import unnamed.ActivityTitleBar;

public class GroupManagerActivity extends BaseFragmentActivity implements ClickCallback {

    /**
     * The tags are how onClick and onBackPressed find the fragments again, since neither
     * transaction uses the back stack.
     */
    public static String GROUP_MANAGER_FRAGMENT_TAG = "group_manger_fragment_tag";
    public static String TRANSFER_GROUP_MANAGER_FRAGMENT_TAG = "transfer_group_manager_fragment_tag";

    long groupId;

    private ActivityTitleBar titleBarController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        titleBarController = new ActivityTitleBar(this);
        titleBarController.beforeSetContentView();
        setContentView(R.layout.activity_group_manager);
        titleBarController.afterSetContentView();

        // Defaults to 0 when the extra is missing.
        groupId = getIntent().getLongExtra("gid", 0);
        // On recreation the fragment manager restores the existing fragment, so adding it only on
        // a fresh start avoids a duplicate.
        if (savedInstanceState == null) {
            GroupManagerFragment fragment = new GroupManagerFragment();
            Bundle args = new Bundle();
            args.putLong("gid", groupId);

            FragmentManager fm = getSupportFragmentManager();
            fragment.setArguments(args);
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            fragmentTransaction.add(R.id.group_manager_container, fragment, GROUP_MANAGER_FRAGMENT_TAG);
            fragmentTransaction.commit();
        }


        // Routed through onBackPressed so the toolbar back button also leaves the transfer screen
        // before closing the activity.
        titleBarController.setBackClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onClick() {
        // Each call builds a new transfer fragment. The manager fragment is hidden rather than
        // removed, so its views and checkbox state are kept for the return.
        TransferGroupManagerFragment fragment = new TransferGroupManagerFragment();
        Bundle args = new Bundle();
        args.putLong("gid", groupId);
        fragment.setArguments(args);

        FragmentManager fm = getSupportFragmentManager();
        Fragment groupManagerFragment = fm.findFragmentByTag(GROUP_MANAGER_FRAGMENT_TAG);

        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.hide(groupManagerFragment);
        fragmentTransaction.add(R.id.group_manager_container, fragment, TRANSFER_GROUP_MANAGER_FRAGMENT_TAG);
        fragmentTransaction.commit();
    }

    public ActivityTitleBar getTitleBarController() {
        return titleBarController;
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment transferManagerFragment = fm.findFragmentByTag(TRANSFER_GROUP_MANAGER_FRAGMENT_TAG);

        // Removing the transfer fragment and showing the manager again restores the first screen;
        // the title is set back to the management title that GroupManagerFragment sets.
        if (transferManagerFragment != null) {
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.show(fm.findFragmentByTag(GROUP_MANAGER_FRAGMENT_TAG));
            transaction.remove(transferManagerFragment);
            transaction.commit();
            titleBarController.setTitle(R.string.management);
        } else
            super.onBackPressed();
    }
}

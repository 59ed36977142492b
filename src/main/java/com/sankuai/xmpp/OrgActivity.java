/*
 * Full-screen host for OrgFragment with edit mode off. It adds the fragment to the content area,
 * lets the fragment set the title bar text through setTitle, and sends both the title-bar back
 * button and the system back key to the fragment's goBack.
 */
package com.sankuai.xmpp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import unnamed.ActivityTitleBar;

/**
 * 组织架构的Activity，表现为全屏显示。
 */
public class OrgActivity extends BaseFragmentActivity {
    private ActivityTitleBar titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleBar = new ActivityTitleBar(this);
        titleBar.prepare();
        setContentView(R.layout.activity_org);
        titleBar.attach();
        titleBar.show();
        titleBar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Runs only on first creation. After recreation the fragment manager restores the existing
        // fragment, and adding again would stack a second copy.
        if (savedInstanceState == null) {
            OrgFragment fragment = new OrgFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("edit_mode", false);
            fragment.setArguments(bundle);
            FragmentTransaction tran = getSupportFragmentManager().beginTransaction();
            tran.add(android.R.id.content, fragment, "orgnazition");
            tran.commit();
        }
    }

    public void setTitle(String title) {
        titleBar.setTitle(title);
    }

    /**
     * Back does nothing unless the content fragment is an OrgFragment; closing the screen is left
     * to its goBack.
     */
    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (fragment != null && fragment instanceof OrgFragment) {
            ((OrgFragment) fragment).goBack();
        }
    }

    @Override
    public boolean isGestureEnabled() {
        return true;
    }
}

/*
 * Sets the title and places SecretPreferenceFragment as the whole content view;
 * commitAllowingStateLoss lets the commit go through even after state has been saved.
 */
package com.sankuai.xmpp.secret;

import android.os.Bundle;

import com.sankuai.xmpp.R;

import roboguice.activity.RoboActivity;

public class SecretSettingsActivity extends RoboActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.setting_title_secrets);
        getFragmentManager().beginTransaction().replace(android.R.id.content,
                new SecretPreferenceFragment()).commitAllowingStateLoss();
    }
}

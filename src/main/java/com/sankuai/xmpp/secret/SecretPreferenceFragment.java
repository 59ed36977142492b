/*
 * Shows the settings_secret preference screen, backed by the "secret_settings" preferences file in
 * multi-process mode.
 */
package com.sankuai.xmpp.secret;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.sankuai.xmpp.R;

public class SecretPreferenceFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The file name and mode must be set before addPreferencesFromResource, so the inflated
        // preferences read and write that file.
        getPreferenceManager().setSharedPreferencesName("secret_settings");
        getPreferenceManager().setSharedPreferencesMode(Context.MODE_MULTI_PROCESS);
        addPreferencesFromResource(R.xml.settings_secret);
    }
}

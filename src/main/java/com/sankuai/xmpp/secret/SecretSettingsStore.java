/*
 * Guice singleton giving read access to the "secret_settings" preferences that the settings
 * fragment edits.
 */
package com.sankuai.xmpp.secret;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.inject.Inject;
import com.google.inject.Singleton;

@Singleton
public class SecretSettingsStore {
    private final SharedPreferences prefs;

    @Inject
    public SecretSettingsStore(Context baseContext) {
        // Holding the application context keeps the singleton from retaining whatever context was
        // injected.
        prefs = baseContext.getApplicationContext().getSharedPreferences("secret_settings", Context.MODE_PRIVATE);
    }

    public boolean getFlag(String key, boolean defaultValue) {
        // Returns defaultValue when the key has never been written.
        return prefs.getBoolean(key, defaultValue);
    }
}

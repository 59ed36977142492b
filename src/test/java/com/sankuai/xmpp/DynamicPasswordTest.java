package com.sankuai.xmpp;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.sankuai.xmpp.utils.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The dynamic password: the login fetches it from the server and keeps it; the dynamic password
 * screen, opened later, shows the six digits of the kept one.
 */
@RunWith(RobolectricTestRunner.class)
public class DynamicPasswordTest {

    @Test
    public void keptPasswordIsShown() throws Exception {
        MainActivity main = SeedLogin.logIn("13800000001", "pass1001");
        Device.waitFor("the kept password", () -> PreferenceHelper.getPreferences(main).getString("password", null) != null);

        main.startActivity(new Intent(main, DynamicPasswordActivity.class));
        DynamicPasswordActivity screen = (DynamicPasswordActivity) Device.next();
        Device.waitFor("the countdown", () -> screen.currentPassword != null);
        String shown = "";
        for (int id : new int[]{R.id.code1, R.id.code2, R.id.code3, R.id.code4, R.id.code5, R.id.code6}) {
            shown += ((TextView) screen.findViewById(id)).getText();
        }
        assertTrue(shown, shown.matches("\\d{6}"));
    }
}

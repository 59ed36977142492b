package com.sankuai.xmpp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.DialogFragment;

import com.sankuai.xmpp.account.AccountHelper;
import com.sankuai.xmpp.login.NewLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandIn;

/**
 * Log in and out from the start: a returning user logs in on the login screen, logs out from the
 * settings tab, and is back on the login screen with the IM link logged out at the server and the
 * stored login gone, so that the next start shows the login screen too.
 */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    @Test
    public void loggingOutLeavesNoLoginBehind() throws Exception {
        StandIn standIn = Device.standIn();
        MainActivity main = SeedLogin.logIn("13800000004", "pass1004");
        assertTrue(new AccountHelper(main).hasAccount());

        main.findViewById(R.id.main_tab_more).performClick();
        Device.run();
        main.findViewById(R.id.account_logout).performClick();
        Device.run();
        ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("loginOut")).getDialog()
                .findViewById(R.id.btnLoginOut).performClick();
        Device.waitFor("the login screen", () -> !standIn.im.online(1004)
                && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);

        assertTrue(Device.next() instanceof NewLoginActivity);
        assertTrue(main.isFinishing());
        assertFalse(DxContext.getInstance().hasCredentials());
        assertFalse(new AccountHelper(main).hasAccount());
        Device.launch();
        assertTrue(Device.next() instanceof NewLoginActivity);
    }
}

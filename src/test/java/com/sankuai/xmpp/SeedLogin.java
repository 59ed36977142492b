package com.sankuai.xmpp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.sankuai.xmpp.login.LoginHelper;
import com.sankuai.xmpp.login.NewLoginActivity;

import org.robolectric.RuntimeEnvironment;

import standin.StandIn;

/**
 * The start up to the main tabs for the job tests: the program started, a seed account logged in
 * from the login screen on a device where that phone logged in before (so no SMS confirmation).
 */
public final class SeedLogin {
    private SeedLogin() {
    }

    /** The login screen that the start shows. */
    public static NewLoginActivity loginScreen() throws Exception {
        Device.standIn();
        Device.launch();
        Activity login = Device.next();
        assertTrue(String.valueOf(login), login instanceof NewLoginActivity);
        return (NewLoginActivity) login;
    }

    /** Logs phone in with password from the login screen; the main screen that follows. */
    public static MainActivity logIn(String phone, String password) throws Exception {
        StandIn standIn = Device.standIn();
        NewLoginActivity login = loginScreen();
        LoginHelper.saveLastLoginWithHistory(login, phone, "86", true);
        ((TextView) login.findViewById(R.id.phone)).setText(phone);
        ((TextView) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login).performClick();
        long uid = standIn.state.byPhone(phone).uid;
        Device.waitFor("the IM login of " + phone, () -> standIn.im.online(uid)
                && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Activity main = Device.next();
        assertTrue(String.valueOf(main), main instanceof MainActivity);
        return (MainActivity) main;
    }
}

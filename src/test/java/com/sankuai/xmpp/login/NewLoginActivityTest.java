package com.sankuai.xmpp.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sankuai.xmpp.Device;
import com.sankuai.xmpp.DxContext;
import com.sankuai.xmpp.R;
import com.sankuai.xmpp.SeedLogin;

import unnamed.CountryInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandIn;

/**
 * The login screen, from the start: a wrong password is refused with the server's message and
 * the screen stays, ready for another try; the first-login SMS notice turned down with back gives
 * the button back; an empty phone field is caught on the screen before anything is sent; the
 * country picker lists the countries and hands the chosen code back.
 */
@RunWith(RobolectricTestRunner.class)
public class NewLoginActivityTest {

    @Test
    public void aWrongPasswordIsRefusedWithTheServersMessage() throws Exception {
        StandIn standIn = Device.standIn();
        NewLoginActivity login = SeedLogin.loginScreen();
        LoginHelper.saveLastLoginWithHistory(login, "13800000001", "86", true);
        ((TextView) login.findViewById(R.id.phone)).setText("13800000001");
        ((TextView) login.findViewById(R.id.password)).setText("wrong-1001");
        login.findViewById(R.id.login).performClick();
        assertFalse(login.findViewById(R.id.login).isEnabled());

        Device.waitFor("the refusal", () -> login.findViewById(R.id.login).isEnabled());
        assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals(login.getString(R.string.login), ((TextView) login.findViewById(R.id.login)).getText().toString());
        assertFalse(DxContext.getInstance().hasCredentials());
        assertFalse(standIn.im.online(1001));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    @Test
    public void theFirstLoginNoticeTurnedDownGivesTheButtonBack() throws Exception {
        NewLoginActivity login = SeedLogin.loginScreen();
        ((TextView) login.findViewById(R.id.phone)).setText("13800000001");
        ((TextView) login.findViewById(R.id.password)).setText("pass1001");
        login.findViewById(R.id.login).performClick();
        Device.waitFor("the first-login notice", () -> ShadowAlertDialog.getLatestAlertDialog() != null);

        ShadowAlertDialog.getLatestAlertDialog().cancel();
        Device.run();
        assertTrue(login.findViewById(R.id.login).isEnabled());
        assertEquals(login.getString(R.string.login), ((TextView) login.findViewById(R.id.login)).getText().toString());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    @Test
    public void aCountryPickedFromTheListGivesItsCode() throws Exception {
        NewLoginActivity login = SeedLogin.loginScreen();
        login.findViewById(R.id.phone_codes).performClick();
        Activity countries = Device.next();
        assertTrue(String.valueOf(countries), countries instanceof CountryAreaActivity);
        ListView list = (ListView) countries.findViewById(android.R.id.list);
        Device.waitFor("the countries", () -> list.getAdapter().getCount() > 0);
        View hongKong = null;
        for (int i = 0; i < list.getAdapter().getCount() && hongKong == null; i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (row.getTag() instanceof CountryInfo && "852".equals(((CountryInfo) row.getTag()).phoneCode)) {
                list.performItemClick(row, i, i);
                hongKong = row;
            }
        }
        assertNotNull(hongKong);

        assertEquals(login, Device.back());
        assertEquals("852", ((TextView) login.findViewById(R.id.phone_code_text)).getText().toString());
    }

    @Test
    public void anEmptyPhoneIsCaughtOnTheScreen() throws Exception {
        NewLoginActivity login = SeedLogin.loginScreen();
        ((TextView) login.findViewById(R.id.password)).setText("pass1001");
        assertFalse(login.findViewById(R.id.login).isEnabled());

        login.findViewById(R.id.login).performClick();
        Device.run();

        assertEquals(login.getString(R.string.invalid_phone_number), ShadowToast.getTextOfLatestToast());
        assertNull(LoginHelper.getLastLoginAccount(login));
        assertTrue(login.findViewById(R.id.phone).hasFocus());
    }
}

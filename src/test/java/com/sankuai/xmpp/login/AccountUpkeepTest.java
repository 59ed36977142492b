package com.sankuai.xmpp.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.sankuai.xmpp.CheckPasswordActivity;
import com.sankuai.xmpp.Device;
import com.sankuai.xmpp.DxContext;
import com.sankuai.xmpp.MainActivity;
import com.sankuai.xmpp.R;
import com.sankuai.xmpp.SeedLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.Account;
import standin.StandIn;

/**
 * Account upkeep from the settings tab, against the stand-in: a forgotten password reset with an
 * SMS code, the password changed (the wrong current one refused), and the phone changed after the
 * password check (a wrong password refused). Registering a new phone is part of the start.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountUpkeepTest {

    @Test
    public void forgottenPasswordIsResetThenChanged() throws Exception {
        StandIn standIn = Device.standIn();
        Account me = standIn.state.byPhone("13800000002");
        MainActivity main = SeedLogin.logIn("13800000002", "pass1002");
        main.findViewById(R.id.main_tab_more).performClick();
        main.findViewById(R.id.change_password).performClick();
        Activity change = Device.next();
        assertTrue(String.valueOf(change), change instanceof PasswordChangeActivity);

        change.findViewById(R.id.forget_password).performClick();
        Activity forget = Device.next();
        assertTrue(String.valueOf(forget), forget instanceof PasswordForgetActivity);
        assertEquals("13800000002", text(forget, R.id.input_regist_phone));
        forget.findViewById(R.id.getCodeButton).performClick();
        type(forget, R.id.input_regist_verifyCode, smsCode(standIn, "13800000002"));
        forget.findViewById(R.id.next_button).performClick();
        Device.waitFor("the password screen", () -> started());
        Activity reset = Device.next();
        assertTrue(String.valueOf(reset), reset instanceof PasswordSettingActivity);
        type(reset, R.id.passwordInput, "reset1002");
        type(reset, R.id.confirmInput, "reset1002");
        reset.findViewById(R.id.submitButton).performClick();
        Device.waitFor("the reset", () -> "reset1002".equals(me.password) && started());
        assertEquals(reset.getString(R.string.reset_password_done), ShadowToast.getTextOfLatestToast());
        main = (MainActivity) Device.next();

        main.findViewById(R.id.change_password).performClick();
        change = Device.next();
        type(change, R.id.old_password, "pass1002");
        type(change, R.id.new_password, "changed1002");
        type(change, R.id.confirm_password, "changed1002");
        change.findViewById(R.id.submit).performClick();
        Device.waitFor("the refusal", () -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(change, R.id.old_password, "reset1002");
        change.findViewById(R.id.submit).performClick();
        Activity changed = change;
        Device.waitFor("the change", () -> "changed1002".equals(me.password) && changed.isFinishing());
        assertEquals(change.getString(R.string.success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void phoneChangesAfterThePasswordCheck() throws Exception {
        StandIn standIn = Device.standIn();
        Account me = standIn.state.byPhone("13800000003");
        MainActivity main = SeedLogin.logIn("13800000003", "pass1003");
        main.findViewById(R.id.main_tab_more).performClick();
        main.findViewById(R.id.gesture_password).performClick();
        Activity check = Device.next();
        assertTrue(String.valueOf(check), check instanceof CheckPasswordActivity);
        type(check, R.id.check_password_input, "wrong-1003");
        check.findViewById(R.id.check_password_submit).performClick();
        Device.waitFor("the refusal", () -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(check, R.id.check_password_input, "pass1003");
        check.findViewById(R.id.check_password_submit).performClick();
        Device.waitFor("the check", check::isFinishing);

        assertEquals(main, Device.back());
        Activity change = Device.next();
        assertTrue(String.valueOf(change), change instanceof PhoneChangeActivity);
        type(change, R.id.input_regist_phone, "13900000033");
        change.findViewById(R.id.getCodeButton).performClick();
        type(change, R.id.input_regist_verifyCode, smsCode(standIn, "13900000033"));
        change.findViewById(R.id.next_button).performClick();
        Device.waitFor("the change", change::isFinishing);

        assertEquals("13900000033", me.phone);
        assertEquals("13900000033", DxContext.getInstance().getAccountAlias());
        assertEquals(change.getString(R.string.toast_bind_phone_success), ShadowToast.getTextOfLatestToast());
    }

    private static boolean started() {
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
    }

    private static String smsCode(StandIn standIn, String phone) throws Exception {
        Device.waitFor("the SMS code to " + phone, () -> standIn.state.codes.containsKey(phone));
        return standIn.state.codes.get(phone);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }
}

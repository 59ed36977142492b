package com.sankuai.xmpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.sankuai.xmpp.login.NewLoginActivity;
import com.sankuai.xmpp.login.PasswordSettingActivity;
import com.sankuai.xmpp.login.RegisterActivity;
import com.sankuai.xmpp.login.SmsLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

import standin.Account;
import standin.StandIn;

/**
 * The start, as the README runs it: the stand-in servers on this machine, then the program as a
 * device starts it. A seed account logs in on the login screen (a first login on this device
 * confirms the phone by SMS code) and reaches the four tabs with its IM link up; it logs out back
 * to the login screen; a new phone registers with the SMS code from the stand-in's log. Pictures
 * of the login screen and the tabs go to target/.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void logInLogOutAndRegisterFromTheLoginScreen() throws Exception {
        StandIn standIn = Device.standIn();
        assertTrue(RuntimeEnvironment.getApplication() instanceof DxApplication);

        assertTrue(Device.launch() instanceof MainActivity);
        Activity login = Device.next();
        assertTrue(login instanceof NewLoginActivity);
        savePicture(login, "target/start-screen.png");

        type(login, R.id.phone, "13800000001");
        type(login, R.id.password, "pass1001");
        login.findViewById(R.id.login).performClick();
        Device.waitFor("the first-login notice", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
                .performClick();
        Activity sms = Device.next();
        assertTrue(String.valueOf(sms), sms instanceof SmsLoginActivity);
        type(sms, R.id.input_regist_verifyCode, smsCode(standIn, "13800000001"));
        sms.findViewById(R.id.next_button).performClick();

        Activity main = mainAfterLogin(standIn, 1001L);
        savePicture(main, "target/start-tabs.png");

        main.findViewById(R.id.main_tab_more).performClick();
        Device.run();
        main.findViewById(R.id.account_logout).performClick();
        Device.run();
        DialogFragment dialog = (DialogFragment) ((FragmentActivity) main).getSupportFragmentManager()
                .findFragmentByTag("loginOut");
        dialog.getDialog().findViewById(R.id.btnLoginOut).performClick();
        Device.waitFor("the logout", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertFalse(DxContext.getInstance().hasCredentials());
        login = Device.next();
        assertTrue(login instanceof NewLoginActivity);

        login.findViewById(R.id.register).performClick();
        Activity register = Device.next();
        assertTrue(register instanceof RegisterActivity);
        type(register, R.id.input_regist_phone, "13900000077");
        register.findViewById(R.id.getCodeButton).performClick();
        type(register, R.id.input_regist_verifyCode, smsCode(standIn, "13900000077"));
        register.findViewById(R.id.next_button).performClick();
        Device.waitFor("the password screen", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Activity password = Device.next();
        assertTrue(password instanceof PasswordSettingActivity);
        type(password, R.id.passwordInput, "pass7777");
        type(password, R.id.confirmInput, "pass7777");
        password.findViewById(R.id.submitButton).performClick();

        Device.waitFor("the new account", () -> standIn.state.byPhone("13900000077") != null);
        Account registered = standIn.state.byPhone("13900000077");
        mainAfterLogin(standIn, registered.uid);
        assertEquals("pass7777", registered.password);
    }

    /** The main screen that a login opens: its four tabs, and the account's IM link up. */
    private static Activity mainAfterLogin(StandIn standIn, long uid) throws Exception {
        Device.waitFor("the IM login of " + uid, () -> standIn.im.online(uid)
                && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Activity main = Device.next();
        assertTrue(main instanceof MainActivity);
        ViewPager pager = (ViewPager) main.findViewById(R.id.main_pager);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(uid, DxContext.getInstance().getUid());
        return main;
    }

    /** The SMS code that the stand-in sent to phone (its log shows it in place of an SMS). */
    private static String smsCode(StandIn standIn, String phone) throws Exception {
        Device.waitFor("the SMS code to " + phone, () -> standIn.state.codes.containsKey(phone));
        return standIn.state.codes.get(phone);
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static void savePicture(Activity activity, String path) throws Exception {
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(decor.getHeight(), View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, decor.getWidth(), decor.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
    }
}

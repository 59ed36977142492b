package com.sankuai.xmpp.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.sankuai.xmpp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import roboguice.RoboGuice;

import unnamed.AsyncEventBus;
import unnamed.LoginInfoRequest;
import unnamed.LoginType;
import unnamed.Subscribe;

/**
 * Logging in: the login screen sends the phone, its country code and the password to the login
 * controller; with no phone it refuses and says why.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = com.sankuai.xmpp.NetworkTypeNameShadow.class)
public class NewLoginActivityTest {
    private final BlockingQueue<LoginInfoRequest> sent = new ArrayBlockingQueue<LoginInfoRequest>(4);

    private NewLoginActivity openLoginScreen() {
        NewLoginActivity activity = Robolectric.buildActivity(NewLoginActivity.class).setup().get();
        RoboGuice.getInjector(activity).getInstance(AsyncEventBus.class).register(new Object() {
            @Subscribe
            public void onLoginRequest(LoginInfoRequest request) {
                sent.add(request);
            }
        });
        return activity;
    }

    @Test
    public void loginSendsPhoneAndPassword() throws Exception {
        NewLoginActivity activity = openLoginScreen();
        ((EditText) activity.findViewById(R.id.phone)).setText("13812345678");
        ((EditText) activity.findViewById(R.id.password)).setText("secret-1");
        assertTrue(activity.findViewById(R.id.login).isEnabled());

        activity.findViewById(R.id.login).performClick();

        LoginInfoRequest request = sent.poll(5, TimeUnit.SECONDS);
        assertEquals("13812345678", request.phone);
        assertEquals("86", request.interCode);
        assertEquals("secret-1", request.password);
        assertEquals(LoginType.BY_PASSWORD, request.loginType);
        // The next start fills in the phone used.
        assertEquals("13812345678", LoginHelper.getLastLoginAccount(RuntimeEnvironment.getApplication())[1]);
    }

    @Test
    public void loginWithoutPhoneIsRefused() throws Exception {
        NewLoginActivity activity = openLoginScreen();
        ((EditText) activity.findViewById(R.id.password)).setText("secret-1");
        assertFalse(activity.findViewById(R.id.login).isEnabled());

        activity.findViewById(R.id.login).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(activity.getString(R.string.invalid_phone_number), ShadowToast.getTextOfLatestToast());
        assertNull(sent.poll(500, TimeUnit.MILLISECONDS));
    }
}

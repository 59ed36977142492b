package com.sankuai.xmpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import roboguice.activity.RoboFragmentActivity;

import com.sankuai.xmpp.account.AccountHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import roboguice.RoboGuice;

import unnamed.LoginController;
import unnamed.LoginOutEvent;
import unnamed.AsyncEventBus;
import unnamed.Subscribe;

/**
 * Logging out: the logout dialog's button asks the login controller, on the background bus, to
 * log out, which forgets the stored login.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NetworkTypeNameShadow.class)
public class LogoutTest {

    @Test
    public void logoutForgetsTheStoredLogin() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        new AccountHelper(app).saveAccount("13800000000", 1001L, "token-1001");
        DxContext.getInstance().init(app);
        assertTrue(DxContext.getInstance().hasCredentials());
        // The controller that DxService keeps while the app runs.
        RoboGuice.getInjector(app).getInstance(LoginController.class);
        final CountDownLatch handled = new CountDownLatch(1);
        RoboGuice.getInjector(app).getInstance(AsyncEventBus.class).register(new Object() {
            @Subscribe
            public void onLogout(LoginOutEvent event) {
                handled.countDown();
            }
        });

        // Logging out reconnects the IM client: to this machine, where no server listens.
        System.setProperty("dx.im.server", "127.0.0.1:1");
        RoboFragmentActivity activity = Robolectric.buildActivity(RoboFragmentActivity.class).setup().get();
        LoginOutDialogFragment dialog = LoginOutDialogFragment.newInstance();
        dialog.show(activity.getSupportFragmentManager(), "loginOut");
        shadowOf(Looper.getMainLooper()).idle();
        dialog.getView().findViewById(R.id.btnLoginOut).performClick();

        assertTrue(handled.await(5, TimeUnit.SECONDS));
        long deadline = System.currentTimeMillis() + 5000;
        while (DxContext.getInstance().hasCredentials() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertFalse(DxContext.getInstance().hasCredentials());
        assertEquals(0L, DxContext.getInstance().getUid());
        assertFalse(new AccountHelper(app).hasAccount());
        System.setProperty("dx.im.server", "127.0.0.1:5222");
    }
}

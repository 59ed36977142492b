package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.sankuai.xmpp.Device;
import com.sankuai.xmpp.DxContext;
import com.sankuai.xmpp.LoginErrorDialog;
import com.sankuai.xmpp.SeedLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import roboguice.RoboGuice;
import standin.Link;
import standin.StandIn;

/**
 * The IM connection from the start: after a login on the login screen the link is up; back in
 * front the app tests it with a ping, which the server answers, and the link stays; a login of the
 * same account on another device kicks this one off, to the login error screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ImConnectionTest {

    @Test
    public void theLinkAnswersTheKeepAlivePingAndStays() throws Exception {
        StandIn standIn = Device.standIn();
        SeedLogin.logIn("13800000002", "pass1002");
        Link link = standIn.im.links(1002).get(0);
        LoginManager2 im = RoboGuice.getInjector(RuntimeEnvironment.getApplication())
                .getInstance(SdkManager.class).getImClient();
        LoginManager manager = ReflectionHelpers.getField(im, "client2");
        long before = System.currentTimeMillis();

        // as the foreground tracker posts it when the app comes back to the front
        RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(AsyncEventBus.class)
                .post(new TestLoginEvent());
        Device.waitFor("the answered ping", () -> manager.getLastPingTime() >= before);
        long probed = System.currentTimeMillis() + 6000;
        Device.waitFor("the link probe", () -> System.currentTimeMillis() > probed);

        assertEquals(4, im.getState());
        assertEquals(0, manager.getConnection().getPingMissCount());
        assertSame(link, standIn.im.links(1002).get(0));
    }

    @Test
    public void aLoginOnAnotherDeviceKicksThisOneOff() throws Exception {
        StandIn standIn = Device.standIn();
        SeedLogin.logIn("13800000003", "pass1003");

        // another device: the password login over HTTP, then the IM login with its session id
        HttpURLConnection http = (HttpURLConnection) new URL(standIn.baseUrl()
                + "/xm-plugins/account/login/verify").openConnection();
        http.setDoOutput(true);
        http.getOutputStream().write("{\"phone\":\"13800000003\",\"pwd\":\"pass1003\",\"type\":2}"
                .getBytes(StandardCharsets.UTF_8));
        assertEquals(200, http.getResponseCode());
        http.getInputStream().close();
        ProtoPacket login = new ProtoPacket(0x30001);
        login.pushInt64(1003L);
        login.pushShort((short) 1);
        login.pushInt(1006007);
        login.pushString16(standIn.state.account(1003L).xsid);
        login.pushString16("other-device");
        try (Socket other = new Socket("127.0.0.1", standIn.im.port())) {
            OutputStream out = other.getOutputStream();
            out.write(login.marshall());
            out.flush();
            Device.waitFor("the kick", () -> shadowOf(RuntimeEnvironment.getApplication())
                    .peekNextStartedActivity() != null);
            Activity error = Device.next();
            assertTrue(String.valueOf(error), error instanceof LoginErrorDialog);
            assertEquals("账号已在其他设备登录", error.getIntent().getStringExtra("reason"));
            assertFalse(DxContext.getInstance().hasCredentials());
            ((android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog())
                    .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            assertTrue(Device.next() instanceof com.sankuai.xmpp.login.NewLoginActivity);
        }
    }
}

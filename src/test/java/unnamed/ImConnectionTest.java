package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.sankuai.xmpp.Device;
import com.sankuai.xmpp.LoginErrorDialog;
import com.sankuai.xmpp.PeerPhone;
import com.sankuai.xmpp.SeedLogin;
import com.sankuai.xmpp.login.NewLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.Link;
import standin.StandIn;

/**
 * The IM link from the start: after a login on the login screen the link is up; when the server
 * drops it, the client logs in again by itself; a login of the same account on another phone
 * kicks this one off, to a dialog whose button opens the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ImConnectionTest {

    @Test
    public void aDroppedLinkComesBackAndASecondPhoneLogsThisOneOut() throws Exception {
        StandIn standIn = Device.standIn();
        SeedLogin.logIn("13800000002", "pass1002");
        Link dropped = standIn.im.links(1002).get(0);

        dropped.close();
        Device.waitFor("the IM login again", () -> !standIn.im.links(1002).isEmpty()
                && standIn.im.links(1002).get(0) != dropped);

        try (PeerPhone other = new PeerPhone(standIn, 1002L)) {
            Device.waitFor("the kick", () -> shadowOf(RuntimeEnvironment.getApplication())
                    .peekNextStartedActivity() != null);
            assertTrue(Device.next() instanceof LoginErrorDialog);
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            assertEquals("账号已在其他设备登录", String.valueOf(shadowOf(dialog).getMessage()));
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertTrue(Device.next() instanceof NewLoginActivity);
        }
    }
}

package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sankuai.xmpp.Device;
import com.sankuai.xmpp.DxContext;
import com.sankuai.xmpp.NetworkTypeNameShadow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import roboguice.RoboGuice;
import standin.StandIn;

/**
 * The avatar job from the start: a picture picked on the avatar screen is uploaded as its vcard
 * update asks, the server keeps it at the URL it returns, and the user's profile then shows that
 * URL as the avatar.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NetworkTypeNameShadow.class, qualifiers = "w360dp-h640dp")
public class VcardManagerTest {

    /** Stands where the avatar screen subscribes. */
    public static class AvatarScreen {
        final List<VcardResult> results = new ArrayList<VcardResult>();

        @Subscribe
        public void onVCardSet(VcardResult result) {
            results.add(result);
        }
    }

    @Test
    public void uploadedAvatarShowsOnTheProfile() throws Exception {
        StandIn standIn = MucControllerTest.loggedIn(1001);
        Application app = RuntimeEnvironment.getApplication();
        AvatarScreen screen = new AvatarScreen();
        RoboGuice.getInjector(app).getInstance(MainThreadEventBus.class).register(screen);
        byte[] picture = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 1, 2, 3, 4, (byte) 0xFF, (byte) 0xD9};
        File file = new File(app.getCacheDir(), "avatar.jpg");
        Files.write(file.toPath(), picture);

        // What AvatarUploadActivity posts for the picked picture.
        UserVcard mine = new UserVcard(1001L, VcardType.UTYPE);
        mine.setPhone(file.getAbsolutePath());
        VcardUpdate update = new VcardUpdate();
        update.info = mine;
        update.updateType = VcardUpdateType.AVATAR;
        RoboGuice.getInjector(app).getInstance(AsyncEventBus.class).post(update);
        Device.waitFor("the upload", () -> !screen.results.isEmpty());
        assertEquals(VcardUpdateType.AVATAR, screen.results.get(0).type);
        assertEquals(ResultStatus.SUCCESS, screen.results.get(0).status);

        // The profile's avatar (read from the user info the server now answers) is the upload.
        VcardManager vcards = RoboGuice.getInjector(app).getInstance(VcardManager.class);
        vcards.requestVcard(new VcardId(1001L, VcardType.UTYPE, true));
        Device.waitFor("the new avatar", () -> {
            VcardBase v = vcards.getContact(new VcardId(DxContext.getInstance().getUid(), VcardType.UTYPE));
            return v instanceof UserVcard && ((UserVcard) v).getEmail() != null
                    && ((UserVcard) v).getEmail().startsWith(standIn.baseUrl());
        });
        String avatar = ((UserVcard) vcards.getContact(new VcardId(1001L, VcardType.UTYPE))).getEmail();
        try (InputStream in = new URL(avatar).openStream()) {
            assertTrue(Arrays.equals(picture, in.readAllBytes()));
        }
    }
}

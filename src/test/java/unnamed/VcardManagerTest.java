package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Looper;

import com.sankuai.xmpp.DxContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The vcard job: a user's info answered by the server is stored by the user-info module, reaches
 * the VcardManager through the relay SdkManager registers, and the profile screens get the vcard
 * with the name they show.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VcardManagerTest {

    /** Stands where the profile screens subscribe. */
    public static class ProfileScreen {
        final List<VcardSaved> saved = new ArrayList<VcardSaved>();

        @Subscribe
        public void onVcardSaved(VcardSaved event) {
            saved.add(event);
        }
    }

    @Test
    public void userInfoFromServerReachesProfileScreenWithItsName() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The device is offline: nothing reaches a network.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        // Nor are there native libraries: the device counts as one the meeting engine skips.
        ReflectionHelpers.setStaticField(Build.class, "SUPPORTED_ABIS", new String[] {"x86_64"});
        new DxContext().init(context);
        SdkManager sdk = new SdkManager(context);
        MainThreadEventBus mainBus = new MainThreadEventBus();
        AsyncEventBus asyncBus = new AsyncEventBus();
        VcardManager vcards = new VcardManager(context, mainBus, asyncBus, sdk,
                new MobileSettingsManager(context, mainBus, asyncBus, sdk));
        ProfileScreen screen = new ProfileScreen();
        mainBus.register(screen);

        UInfoManager users = new UInfoManager(sdk.getRosterController());
        users.init(4242L, (short) 1);
        users.addListener(new BuddyEventRelay(sdk));
        UInfoItem ann = new UInfoItem();
        ann.uid = 7L;
        ann.nick = "Ann";
        HashMap<Long, UInfoItem> answer = new HashMap<Long, UInfoItem>();
        answer.put(7L, ann);
        users.onUInfoRes(0, answer, false);

        long end = System.currentTimeMillis() + 10000;
        while (screen.saved.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, screen.saved.size());
        VcardBase vcard = screen.saved.get(0).info;
        assertEquals(new VcardId(7L, VcardType.UTYPE), vcard.getVcardId());
        assertEquals("Ann", vcards.getDisplayNameOf(vcard));
        assertTrue(users.getUInfo(7L) != null);
    }
}

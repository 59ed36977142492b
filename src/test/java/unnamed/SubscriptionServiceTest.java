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
import java.util.List;

/**
 * The public-account job: the public account's client answers a follow, and the screens that
 * asked get the follow result from the SubscriptionService, through the listener SdkManager gave
 * the client.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SubscriptionServiceTest {

    /** Stands where the public-account profile screen subscribes. */
    public static class PubProfileScreen {
        final List<SubscriptionChangeResult> results = new ArrayList<SubscriptionChangeResult>();

        @Subscribe
        public void onSubscriptionChanged(SubscriptionChangeResult result) {
            results.add(result);
        }
    }

    private static void await(PubProfileScreen screen, int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (screen.results.size() < count && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(count, screen.results.size());
    }

    @Test
    public void followAndUnfollowResultsReachTheScreen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The device is offline: nothing reaches a network.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        // Nor are there native libraries: the device counts as one the meeting engine skips.
        ReflectionHelpers.setStaticField(Build.class, "SUPPORTED_ABIS", new String[] {"x86_64"});
        new DxContext().init(context);
        SdkManager sdk = new SdkManager(context);
        MainThreadEventBus mainBus = new MainThreadEventBus();
        new SubscriptionService(context, mainBus, new AsyncEventBus(), sdk);
        PubProfileScreen screen = new PubProfileScreen();
        mainBus.register(screen);

        PubListener client = sdk.getPublicChatController().getListener();
        client.onSubscribeRes(0, 99L);
        await(screen, 1);
        SubscriptionChangeResult followed = screen.results.get(0);
        assertEquals(99L, followed.uid);
        assertTrue(followed.subscribe);
        assertEquals(ResultStatus.SUCCESS, followed.status);

        client.onUnsubscribeRes(3, 99L);
        await(screen, 2);
        SubscriptionChangeResult unfollow = screen.results.get(1);
        assertEquals(false, unfollow.subscribe);
        assertEquals(ResultStatus.ERROR, unfollow.status);
    }
}

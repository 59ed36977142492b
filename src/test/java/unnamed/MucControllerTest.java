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
import java.util.Arrays;
import java.util.List;

/**
 * The group job: the IM client's answers to creating a group and changing its members reach the
 * group screens as the results they wait for, through SdkManager's relay and the MucController.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MucControllerTest {

    /** Stands where the group screens subscribe. */
    public static class Screen {
        final List<Object> results = new ArrayList<Object>();

        @Subscribe
        public void onCreated(DestroyRoomResult result) {
            results.add(result);
        }

        @Subscribe
        public void onAdded(AddParticipantResult result) {
            results.add(result);
        }

        @Subscribe
        public void onRemoved(LeaveRoomResult result) {
            results.add(result);
        }

        @Subscribe
        public void onLeft(TransferManagerResult result) {
            results.add(result);
        }
    }

    private static void awaitResults(Screen screen, int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (screen.results.size() < count && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(count, screen.results.size());
    }

    @Test
    public void groupCreatedThenMembersAddedAndRemoved() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The device is offline: nothing reaches a network.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        // Nor are there native libraries: the device counts as one the meeting engine skips.
        ReflectionHelpers.setStaticField(Build.class, "SUPPORTED_ABIS", new String[] {"x86_64"});
        new DxContext().init(context);
        SdkManager sdk = new SdkManager(context);
        MainThreadEventBus mainBus = new MainThreadEventBus();
        new MucController(context, mainBus, new AsyncEventBus(), sdk);
        Screen screen = new Screen();
        mainBus.register(screen);
        GroupInfoHelper groups = new ImClient(sdk.getChatController()).getContactHandler();

        groups.onGroupCreateResult(0, 77L, new ArrayList<Long>(Arrays.asList(5L, 6L)));
        awaitResults(screen, 1);
        DestroyRoomResult created = (DestroyRoomResult) screen.results.get(0);
        assertEquals(77L, created.groupId);
        assertEquals(ResultStatus.SUCCESS, created.status);

        groups.onGroupMemberAddResult(0, 77L, new ArrayList<Long>(Arrays.asList(8L)));
        awaitResults(screen, 2);
        assertTrue(screen.results.get(1) instanceof AddParticipantResult);
        assertEquals(ResultStatus.SUCCESS, ((AddParticipantResult) screen.results.get(1)).status);

        // The members-removed result, on which the group detail screen reloads its members;
        // leaving the group would come as a TransferManagerResult.
        groups.onGroupMemberDeleteResult(1, 77L, new ArrayList<Long>(Arrays.asList(8L)));
        awaitResults(screen, 3);
        LeaveRoomResult removed = (LeaveRoomResult) screen.results.get(2);
        assertEquals(77L, removed.groupId);
        assertEquals(ResultStatus.ERROR, removed.status);
    }
}

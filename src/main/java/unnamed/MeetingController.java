/*
 * Answers meeting queries from injected callers by forwarding them to a MeetingSdkManager that it
 * fetches once, using the context it is constructed with.
 */
package unnamed;

import com.google.inject.Inject;

import com.google.inject.Singleton;

import android.content.Context;

/**
 * Bound as a Guice singleton, so every injection point shares this one controller and its
 * listStore.
 */
@Singleton
public class MeetingController extends BaseController {

    private MeetingSdkManager listStore;

    @Inject
    public MeetingController(Context context, MainThreadEventBus mainBus, AsyncEventBus asyncEventBus, SdkManager sdkManager) {
        super(context, mainBus, asyncEventBus, sdkManager);

        listStore = MeetingSdkManager.getInstance(context);
    }

    public int getMeetingStatus() {
        return listStore.getMeetingStatus();
    }

    public RoomInfo2 getItem(int position) {

        return listStore.toRoomInfo(position);
    }

}

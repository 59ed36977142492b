package unnamed;

import android.content.Context;

@Component
public class ItemProvider extends BaseController {

    private MeetingSdkManager listStore;

    @Inject2
    public ItemProvider(Context context, UiBus session, BackgroundBus deviceEvents, SdkManager nativeSdk) {
        super(context, session, deviceEvents, nativeSdk);

        listStore = MeetingSdkManager.getInstance(context);
    }

    /**
     * Both methods read from the store fetched once in the constructor; nothing is cached here.
     */
    public int getCount() {
        return listStore.getMeetingStatus();
    }

    public RoomInfo2 getItem(int position) {

        return listStore.toRoomInfo(position);
    }

}

package unnamed;

import android.content.Context;

import com.google.inject.Inject;

@Component
public class MessageController extends BaseController {
    @Inject
    public MessageController(Context appContext, UiBus eventBus,
                             BackgroundBus sessionBus, SdkManager sdkManager) {
        super(appContext, eventBus, sessionBus, sdkManager);
    }

    @Produce
    public void sendMessage(SendMessageRequest request) {
        sdk.getSessionController().send(request.message);
    }

    public void sendMessageTo(DbStateListener callback, long uid) {
        sdk.upgradeDatabase(callback, uid);
    }
}

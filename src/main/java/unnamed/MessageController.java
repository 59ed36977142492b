/*
 * Passes messaging work from the event bus to the SDK. sendMessage hands the request's message to
 * the session controller, and upgradeDatabase calls sdkManager directly, which then notifies the
 * given callback.
 */
package unnamed;

import com.google.inject.Singleton;

import android.content.Context;

import com.google.inject.Inject;

@Singleton
public class MessageController extends BaseController {
    @Inject
    public MessageController(Context appContext, MainThreadEventBus eventBus,
                             AsyncEventBus sessionBus, SdkManager sdkManager) {
        super(appContext, eventBus, sessionBus, sdkManager);
    }

    @Subscribe
    public void sendMessage(SendMessageRequest request) {
        sdkManager.getSessionController().sendMessage(request.message);
    }

    public void upgradeDatabase(DbStateListener callback, long uid) {
        sdkManager.upgradeDatabase(callback, uid);
    }
}

/*
 * Forwards analytics payloads from the event bus to SdkManager's static reporting methods.
 * logEvent reports a tagged event with its params. asyncLogEvent starts or ends a timing keyed by
 * tag and label. Each handler does nothing when a required field is null.
 */
package unnamed;

import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.Singleton;

@Singleton
public class StatService extends BaseController {
    @Inject
    public StatService(Context appContext, MainThreadEventBus eventBus,
                       AsyncEventBus sessionBus, SdkManager sdkManager) {
        super(appContext, eventBus, sessionBus, sdkManager);
    }

    @Subscribe
    public void logEvent(Payload payload) {
        if(payload.tag != null && payload.params != null){
            SdkManager.reportEvent(payload.tag, payload.params);
        }
    }

    @Subscribe
    public void asyncLogEvent(AsyncLogEvent event) {
        if(event.tag != null && event.label != null){
            // Any type other than START, which means END, ends the timing and sends params along.
            if (event.type == LogEventType.START) {
                SdkManager.startTiming(event.tag, event.label);
            } else {
                SdkManager.endTiming(event.tag, event.label, event.params);
            }
        }
    }
}

/*
 * Base for controllers: it stores the context, both event buses and the SdkManager, and registers
 * each new instance on the async bus so its subscriber methods receive posts. The PreferenceHelper
 * is static and shared, created by the first construction only.
 */
package unnamed;

import android.content.Context;

import com.sankuai.xmpp.utils.DxLog;
import com.sankuai.xmpp.utils.PreferenceHelper;

public abstract class BaseController {
    protected static PreferenceHelper preferences;
    protected Context context;
    protected MainThreadEventBus mainBus;
    protected AsyncEventBus eventBus;
    public SdkManager sdkManager;

    public BaseController(Context context,MainThreadEventBus mainBus, AsyncEventBus eventBus,SdkManager sdkManager) {
        this.context = context;
        this.mainBus = mainBus;
        this.eventBus = eventBus;
        this.sdkManager = sdkManager;

        eventBus.register(this);

        if (preferences == null) {
            preferences = PreferenceHelper.getInstance(context);
        }
    }

    public void onAuthenticateSuccess() {
        DxLog.logForObject(this, "onAuthenticateSuccess");
    }

    /**
     * AppConfigController.getSetting and putSetting append this to their preference keys, so an
     * override changes every key they use.
     */
    protected int getBusinessCode() {
        return 52;
    }

    /**
     * Converts the local clock to server time through the login SDK.
     */
    public long getServerTime() {
        return sdkManager.getLoginSdk().lookupCid(System.currentTimeMillis());
    }
}

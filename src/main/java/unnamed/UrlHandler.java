/*
 * Base for handlers that react to URLs from a JS web view host. attach stores the host and, on its
 * first call only, injects both event buses through RoboGuice and registers this object on each,
 * so subclass @Subscribe methods get events. pendingCallbacks maps activity request codes to the
 * page's callback ids.
 */
package unnamed;

import com.google.inject.Inject;

import android.net.Uri;
import android.util.SparseArray;

import com.sankuai.xmpp.js.JsWebViewHost;

import roboguice.RoboGuice;

public abstract class UrlHandler {

    protected JsWebViewHost host;
    protected SparseArray<String> pendingCallbacks = new SparseArray<String>();
    private boolean attached = false;
    @Inject protected AsyncEventBus mBackgoundBus;
    @Inject protected MainThreadEventBus mUiBus;

    public void attach(JsWebViewHost host) {
        this.host = host;

        // Guards against registering twice on a repeat attach; host is still replaced on every
        // call.
        if (!attached) {
            RoboGuice.injectMembers(host.getActivity(), this);

            mUiBus.register(this);
            mBackgoundBus.register(this);
            attached = true;
        }
    }

    /**
     * Returns null when the URL fails to parse or has no cb parameter.
     */
    protected String parseCallbackParam(String urlString) {
        String callback = null;
        try {
            Uri uri = Uri.parse(urlString);
            callback = uri.getQueryParameter("cb");
        }
        catch (Exception e) {
            e.printStackTrace();
            callback = null;
        }

        return callback;
    }

    public abstract boolean handleUrl(String urlString);
}

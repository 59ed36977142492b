/*
 * Turns URLs from a web page into host actions by prefix: closing the activity, passing a menu to
 * the host callback, showing or hiding a progress dialog, or requesting an auth token. Token
 * requests are posted on the background bus. The answer arrives in MicroAppAuthResult, which
 * stores a JsHandler and calls the page's callback with result 1 or 0. handleUrl returns true when
 * it consumed the URL.
 */
package unnamed;

import com.google.inject.Inject;

import android.app.ProgressDialog;
import android.net.Uri;
import android.text.TextUtils;

import com.google.inject.Singleton;
import com.sankuai.xmpp.js.JsOAuthHelper;
import com.sankuai.xmpp.js.JsWebViewHost;
import com.sankuai.xmpp.utils.DxLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Singleton
public class UrlActionHandler extends UrlHandler {
    private static UrlActionHandler instance;
    @Inject
    private AppConfigController appConfigController;
    private ProgressDialog progressDialog;

    public static UrlActionHandler getInstance() {
        if (instance == null) {
            instance = new UrlActionHandler();
        }
        return instance;
    }

    @Override
    public boolean handleUrl(String url) {
        // Prefixes are checked in order and the first match wins. The OAuth authorize URL is
        // loaded into the web view here but still returns false.
        boolean result = true;
        if (url.startsWith(UrlPrefixes.CLOSE) || TextUtils.equals(url, "mtxm://close")) {
            host.getActivity().finish();
        } else if (url.startsWith(UrlPrefixes.MENU)) {
            showMenu(url);
        } else if (url.startsWith(UrlPrefixes.SHOW_PROGRESS)) {
            showProgress(url);
        } else if (url.startsWith(UrlPrefixes.HIDE_PROGRESS)) {
            dismissProgress();
        } else if (url.startsWith(UrlPrefixes.AUTH)) {
            requestAuthToken(url);
        } else if (url.startsWith("http://oauth.example/oauth/authorize")) {
            JsOAuthHelper.handleAuthorizeUrl(url);
            host.getWebView().loadUrl(url);
            result = false;
        } else {
            result = false;
        }
        return result;
    }

    private void showMenu(String url) {
        if (!TextUtils.isEmpty(url)) {
            Uri one = Uri.parse(url);
            String params = one.getQueryParameter("params");
            if (!TextUtils.isEmpty(params)) {
                // A missing key or malformed JSON throws JSONException, which is only printed, so
                // no menu is passed on.
                try {
                    ArrayList<JsMenuItem> menuItems = new ArrayList<JsMenuItem>(3);
                    menuItems.clear();
                    JSONObject object = new JSONObject(params);
                    final String cb = object.getString("cb");
                    final JSONArray arr = object.getJSONArray("menus");
                    int count = arr.length();
                    for (int ii = 0; ii < count; ++ii) {
                        final JSONObject menu = arr.getJSONObject(ii);
                        JsMenuItem item = new JsMenuItem( menu.getString("title"), menu.getString("id"), cb);
                        menuItems.add(item);
                        // The check runs after each add, so at most four entries are kept; six
                        // menus yield four.
                        if (ii == 3) {
                            break;
                        }
                    }
                    host.getCallback().onItemsReceived(menuItems);
                } catch (JSONException ie) {
                    ie.printStackTrace();
                }
            }
        }
    }

    private void showProgress(String url) {
        Uri one = Uri.parse(url);
        String message = one.getQueryParameter("message");
        // One dialog is reused across calls and its message replaced. A missing message parameter
        // gives a null message.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(host.getActivity());
        }
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Nulling the field makes the next showProgress build a new dialog.
            progressDialog = null;
        }
    }

    private void requestAuthToken(String url) {
        Uri one = Uri.parse(url);
        String token = one.getQueryParameter("token");
        String appId = one.getQueryParameter("appId");
        String callback = parseCallbackParam(url);
        mBackgoundBus.post(new MicroAppAuthEvent(token, appId, callback));
    }

    @Subscribe
    public void MicroAppAuthResult(MicroAppAuthResponse auth) {
        DxLog.logForObject(this, "MicroAppAuthResult:" + auth.toString());
        if (auth.rescode == 0) {
            // The handler's expiry is in epoch seconds: the current time in seconds plus
            // expirationIn, so 1000 plus 7200 gives 8200. The handler is stored under appId
            // followed by token.
            JsHandler handler = new JsHandler(auth.appId, auth.token, System.currentTimeMillis() / 1000 + auth.data.expirationIn);
            JsWebViewHost.jsHandlers.put(auth.appId + auth.token, handler);
            host.callJs(auth.callBack, String.format("{\"result\":%d}", 1));
        } else {
            host.callJs(auth.callBack, String.format("{\"result\":%d}", 0));
        }
    }
}

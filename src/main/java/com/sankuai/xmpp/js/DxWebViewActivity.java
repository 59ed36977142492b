package com.sankuai.xmpp.js;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ArrayAdapter;

import com.sankuai.xmpp.BaseFragmentActivity;
import com.sankuai.xmpp.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActivityResult;
import unnamed.ActivityTitleBar;
import unnamed.DestroyEvent;
import unnamed.ExternalUrlHandler;
import unnamed.JsMenuItem;
import unnamed.PauseEvent;
import unnamed.ResumeEvent;
import unnamed.UrlActionHandler;
import unnamed.UrlHandler;
import unnamed.WebUrlHandler;

/**
 * A web page inside the app, with the bridge by which the page calls the app: a link that the
 * page loads goes first to the app's URL handlers ("mtxm:" actions, the camera, the location, the
 * app's own screens), and the app answers the page by calling its JavaScript functions. A page
 * may put a menu of its own in the title bar; the menu goes when another page starts.
 */
public class DxWebViewActivity extends BaseFragmentActivity implements JsWebViewHost, JsResultCallback {

    /**
     * Decides whether the app takes a link instead of the web view.
     */
    public interface LinkClickListener {
        boolean onLinkClick(String url);
    }

    /**
     * The page's menu as the title bar's right button shows it.
     */
    static class MenuAdapter extends ArrayAdapter<String> {
        MenuAdapter(Activity activity) {
            super(activity, android.R.layout.simple_list_item_1);
        }

        void reset() {
            clear();
            notifyDataSetChanged();
        }
    }

    protected WebView webView;
    protected ActivityTitleBar titleView;
    final List<JsMenuItem> historyList = new ArrayList<JsMenuItem>();
    MenuAdapter adapter;
    boolean ignoreM3u8;
    String currentUrl;
    private JsResultCallback callback = this;
    final LinkClickListener linkClickListener = new LinkClickListener() {
        @Override
        public boolean onLinkClick(String url) {
            return handleUrl(url);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        titleView = new ActivityTitleBar(this);
        titleView.requestCustomTitle();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        titleView.setCustomTitleView();
        titleView.showBackButton();
        titleView.setRightText(R.string.web_view_menu);
        titleView.hideRightButton();
        titleView.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu();
            }
        });
        adapter = new MenuAdapter(this);
        webView = (WebView) findViewById(R.id.web_view);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new DxWebViewClient(this));
        webView.setWebChromeClient(new WebChromeClient());
    }

    void showLoading() {
        titleView.showProgress();
    }

    void hideLoading() {
        titleView.hideProgress();
    }

    void onUrlStarted(String url) {
        currentUrl = url;
        titleView.hideRightButton();
    }

    private void showMenu() {
        new AlertDialog.Builder(this).setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                JsMenuItem item = historyList.get(which);
                JSONObject args = new JSONObject();
                try {
                    args.put("id", item.id);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                callJs(item.callback, args.toString());
            }
        }).show();
    }

    @Override
    public void onItemsReceived(List<JsMenuItem> items) {
        historyList.clear();
        historyList.addAll(items);
        adapter.reset();
        for (JsMenuItem item : items) {
            adapter.add(item.title);
        }
        titleView.setRightButtonVisible(!items.isEmpty());
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void setCallback(JsResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public JsResultCallback getCallback() {
        return callback;
    }

    /**
     * Calls the page's function with the JSON text of its argument.
     */
    @Override
    public void callJs(String method, String args) {
        webView.loadUrl("javascript:" + method + "(" + args + ")");
    }

    /**
     * True when one of the app's handlers took the link; the web view then doesn't load it.
     */
    @Override
    public boolean handleUrl(String url) {
        UrlHandler[] handlers = {UrlActionHandler.getInstance(), WebUrlHandler.getInstance(),
                ExternalUrlHandler.getInstance()};
        for (UrlHandler handler : handlers) {
            handler.attach(this);
            if (handler.handleUrl(url)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public WebView getWebView() {
        return webView;
    }

    @Override
    protected void onResume() {
        super.onResume();
        uiBus.post(new ResumeEvent());
    }

    @Override
    protected void onPause() {
        uiBus.post(new PauseEvent());
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        uiBus.post(new ActivityResult(requestCode, resultCode, data));
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        uiBus.post(new DestroyEvent());
        webView.destroy();
        super.onDestroy();
    }
}

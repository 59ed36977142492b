/*
 * React Native module exposed to JavaScript as "DXNativeModule". It lets JS read the current
 * screen's route arguments, close the screen, get the common API parameters as JSON and open a URL
 * in `WebViewActivity`. Every method acts on the bridge's current activity.
 */
package com.sankuai.xmpp.react.modules;

import android.content.Intent;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.google.gson.Gson;
import com.sankuai.xmpp.WebViewActivity;

import java.util.Map;

import unnamed.ApiParamsController;

public class RNModule extends ReactContextBaseJavaModule {

    public final static String KEY_PARAMS = "ACTIVITY_ROUTER_ARGS";

    public RNModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        // JS code looks the module up under this exact name.
        return "DXNativeModule";
    }

    /**
     * 将当前页面的路由参数回传给JS
     *
     * @param callback
     */
    @ReactMethod
    public void getParams(Callback callback) {
        // The route arguments are whatever string the launching intent carried under
        // `ACTIVITY_ROUTER_ARGS`. If that extra is absent, the callback receives null.
        String params = getCurrentActivity().getIntent().getStringExtra(KEY_PARAMS);
        callback.invoke(params);
    }

    /**
     * 关闭当前Activity
     */
    @ReactMethod
    public void finish() {
        getCurrentActivity().finish();
    }

    @ReactMethod
    public void getHttpAuth(Callback callback) {
        Map<String, String> map = ApiParamsController.getCommonParams();
        // The common request parameters are serialized to a JSON object string, because the
        // callback passes a single string value to JS.
        callback.invoke(new Gson().toJson(map));
    }

    /**
     * 在WebView中打开url
     *
     * @param url
     */
    @ReactMethod
    public void openUrl(String url) {
        Intent intent = new Intent(getCurrentActivity(), WebViewActivity.class);
        // The URL is handed over unchanged as the "link_url" extra.
        intent.putExtra("link_url", url);
        getCurrentActivity().startActivity(intent);
    }
}

/*
 * Holds server-driven feature settings: an auth white list, a star-contact config, free-call and
 * message-recall switches, and the server's company id. onAuthenticateSuccess posts an
 * AppConfigFetchEvent on the async bus that BaseController registered this instance with, and
 * fetchAppconfig is the @Subscribe handler for it. That handler first re-applies the setting array
 * cached in preferences, then sends the cached version to the upgrade-setting URL; when the server
 * answers with a different version, it caches and applies the new array. The query methods only
 * read fields these steps fill, so they return defaults until one has run.
 */
package unnamed;

import com.google.inject.Inject;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import android.content.Context;
import android.text.TextUtils;

import com.google.inject.Singleton;
import com.sankuai.xmpp.DxContext;
import com.sankuai.xmpp.utils.DxLog;
import com.sankuai.xmpp.utils.PrefsUtils;

import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Singleton
public class AppConfigController extends ApiParamsController {
    JSONObject starConfig;   //星标联系人配置
    String companyId;    //服务器配置的公司大B ID

    private String freeCallConfig;  //免费电话的配置
    private String numberMonitorConfig;
    private String messageRecallConfig; //消息撤回
    /**
     * Only ever added to: repeated loads merge into the set, so a prefix the server drops stays
     * for this instance's lifetime.
     */
    HashSet<String> whiteList = new HashSet<String>();


    @Inject
    public AppConfigController(Context context, MainThreadEventBus mainBus, AsyncEventBus eventBus, SdkManager sdkManager) {
        super(context, mainBus, eventBus, sdkManager);
    }

    @Override
    public void onAuthenticateSuccess() {
        super.onAuthenticateSuccess();
        eventBus.post(new AppConfigFetchEvent());
    }

    public String getSetting(String key) {
        // Keys get getBusinessCode() appended, so with the base value 52 "app_config_version_key"
        // is stored as "app_config_version_key52"; a missing key reads as "".
        return preferences.getString(key + getBusinessCode(), "");
    }

    public void putSetting(String key, String value) {
        PrefsUtils.apply(preferences.edit().putString(key + getBusinessCode(), value));
    }

    @Subscribe
    public void fetchAppconfig(AppConfigFetchEvent event) {
        loadLocalConfig();

        // Captured final so the response callback compares against the version that was sent.
        final String oldVersion = getSetting("app_config_version_key");
        HashMap<String, String> m = new HashMap<String, String>();
        m.put("ver", oldVersion);
        m.put("os", "android");
        m.put("company_id",String.valueOf(DxContext.getInstance().getAccountType()));
        // The body is {ver, os, company_id}; ConfigRequest adds the common params as headers and
        // makes no retry.
        ConfigRequest test = new ConfigRequest(AppApiUrls.getUpgradeSettingUrl(), new JSONObject(m), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject data) {
                try {
                    if (data != null) {
                        DxLog.logMessage("AppConfigController", "fetchAppconfig response : " + data.toString());
                        if (data.getInt("rescode") == 0) {
                            JSONObject obj = data.getJSONObject("data");

                            String newVersion = obj.getString("version");
                            // companyId is taken whenever present, even when the version is
                            // unchanged and nothing else is applied.
                            if(obj.has("company_id")){
                                companyId = obj.getString("company_id");
                                DxLog.logMessage("AppConfigController", "fetchAppconfig companyId : " + companyId);
                            }
                            // An unchanged version needs no work because loadLocalConfig already
                            // applied the cached array at the start of this fetch. When it
                            // differs, the new version is stored whether or not a "setting" array
                            // came, so a response without one still marks that version as handled.
                            if (!TextUtils.equals(newVersion, oldVersion)) {

                                //set data
                                if (obj.has("setting")) {
                                    String settingString = obj.getJSONArray("setting").toString();
                                    DxLog.logForObject(AppConfigController.this, settingString);
                                    putSetting("app_config_setting", settingString);

                                    applyConfigArray(obj.getJSONArray("setting"));
                                }

                                //set version
                                putSetting("app_config_version_key", newVersion);
                            }
                        }
                    }
                } catch (Exception e) {
                    // A missing field or wrong type ends processing here; values assigned before
                    // it, such as companyId, stay.
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DxLog.logMessage("AppConfigController", "fetchAppconfig error: " + error.getMessage());
            }
        });
        requestQueue.add(test);
    }

    private void loadLocalConfig() {
        String localSetting = getSetting("app_config_setting");

        if (!TextUtils.isEmpty(localSetting)) {
            try {
                DxLog.logForObject(this, "loadLocalData");
                JSONArray array = new JSONArray(localSetting);
                applyConfigArray(array);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Walks the array in order: entries without "key" or with an unknown key are skipped, and a
     * later entry for the same scalar key overwrites an earlier one. A JSONException stops the
     * walk but keeps what was already applied.
     */
    private void applyConfigArray(JSONArray array) {
        if(null != array){
            try {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject setting = array.getJSONObject(i);
                    if (setting.has("key")) {
                        String key = setting.getString("key");
                        if ("auth-white-list".equals(key)) {
                            JSONArray values = setting.getJSONArray("value");
                            for(int j =0; j< values.length(); j++){
                                DxLog.logForObject(this, values.getString(j));
                                whiteList.add(values.getString(j));
                            }
                        } else if("star-config".equals(key)){
                            starConfig = setting.getJSONObject("value");
                        }else if("open_free_call".equals(key)){
                            freeCallConfig = setting.getString("value");
                            DxLog.logMessage("AppConfigController", "fetchAppconfig freeCallConfig : " + freeCallConfig);
                        }else if("open_number_monitor".equals(key)){
                            numberMonitorConfig = setting.getString("value");
                        }else if("enable_message_recall".equals(key)){
                            messageRecallConfig = setting.getString("value");
                        }
                    }
                }
            } catch (JSONException e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Case-insensitive "yes"; a null or absent setting gives false.
     */
    public boolean isMessageRecallEnabled() {
        if ("yes".equalsIgnoreCase(messageRecallConfig)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True only when the server's company_id equals the account type as a string and
     * open_free_call is "yes" in any case, with surrounding spaces ignored. For example, account
     * type 3 with company_id "3" and " Yes " gives true, and a null companyId gives false.
     */
    public boolean isFreeCallOpen(){
        String typeString = String.valueOf(DxContext.getInstance().getAccountType());
        if(!TextUtils.isEmpty(typeString)
                && !TextUtils.isEmpty(companyId)
                && typeString.equals(companyId)
                && !TextUtils.isEmpty(freeCallConfig)
                && "yes".equals(freeCallConfig.toLowerCase().trim())){
            return true;
        } else {
            return false;
        }
    }

    /**
     * Prefix match, not regex: code "abc.x" matches an entry "abc", and an empty list matches
     * nothing.
     */
    public boolean isInWhiteList(String code) {
        boolean match = false;
        for (String regux : whiteList) {
            if (code.startsWith(regux)) {
                match = true;
                break;
            }
        }
        return match;
    }

    /**
     * Returns the held object itself, or null until a "star-config" entry is applied.
     */
    public JSONObject getStarConfig(){
        return starConfig;
    }
}

/*
 * Fetches a dynamic password from the server after authentication and keeps an encrypted copy in
 * preferences. A successful authentication posts a sync request. onDynamicPwdSyncRequest sends the
 * device details with Volley, and handleLoginResponse decodes the answer, calls savePassword and
 * posts a DynamicPasswordResult on mainBus. The syncing flag is set before the request and cleared
 * in both listeners, so a second sync cannot start while one is in flight.
 */
package unnamed;

import com.google.inject.Singleton;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import android.content.Context;
import android.util.Base64;

import com.google.inject.Inject;
import com.sankuai.xmpp.DxContext;
import com.sankuai.xmpp.utils.DesCipher;
import com.sankuai.xmpp.utils.DxLog;
import com.sankuai.xmpp.utils.NetworkUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 动态密码管理控制器
 */
@Singleton
public class DynamicPasswordController extends ApiParamsController{
    /** 本地保存动态密码时的 AES 密钥，保存与读取共用 */
    public static final String STORE_KEY = "Krg4iJvdpO[G/H5N";
    /** 是否正在同步动态密码标志*/
    boolean syncing = false;
    @Inject
    public DynamicPasswordController(Context appContext, MainThreadEventBus eventBus, AsyncEventBus sessionBus, SdkManager sdkManager) {
        super(appContext, eventBus, sessionBus, sdkManager);
    }

    /**
     * 后台服务认证成功后，自动触发动态密码同步请求
     */
    @Override
    public void onAuthenticateSuccess() {
        // The base class runs first, and then the sync request is posted for
        // onDynamicPwdSyncRequest to pick up.
        super.onAuthenticateSuccess();
        eventBus.post(new DynamicPasswordSyncRequest());
    }

    /**
     * 发送同步动态密码请求
     *
     * @param event 申请者提交的事件
     */
    @Subscribe
    public void onDynamicPwdSyncRequest(DynamicPasswordSyncRequest event) {
        // While a sync is already in flight, this request is dropped and posts no result.
        if (syncing) {
            return;
        }
        syncing = true;
        DxLog.logForObject(this, "onDynamicPwdSyncRequest");

        Map<String, Object> params = new HashMap<String, Object>();
        List<String> ips = NetworkUtils.getLocalIpAddresses();
        // With no local address, the ip parameter is sent as an empty string.
        String ip = ips.isEmpty() ? "" : ips.get(0);
        params.put("ip", ip);
        params.put("ua", android.os.Build.MODEL + ":" + "android_version" + android.os.Build.VERSION.RELEASE);
        // The timestamp is the current epoch time in milliseconds, sent as a decimal string.
        params.put("timestamp", System.currentTimeMillis() + "");

        JSONObject obj = new JSONObject(params);

        ConfigRequest req = new ConfigRequest(AppApiUrls.getTvsTokenUrl(), obj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The response is handled before syncing is cleared, so a sync request that
                // arrives during handling is still dropped.
                handleLoginResponse(response);
                syncing = false;
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Clearing the flag here lets the next sync request start after a network failure.
                syncing = false;
                DynamicPasswordResult result = new DynamicPasswordResult();
                result.status = ResultStatus.ERROR;
                // Only status is set, so password and uid keep their defaults.
                mainBus.post(result);
            }
        });
        requestQueue.add(req);

    }

    /**
     * 请求完成后对结果派发和处理
     *
     * @param response 请求成功响应
     */
    private void handleLoginResponse(final JSONObject response){
        DynamicPasswordResult result = new DynamicPasswordResult();
        try {
            // A missing rescode, data, value or uid field throws and ends in the catch block
            // below, which posts an ERROR result.
            int rescode = response.getInt("rescode");
            if (response != null && rescode == 0) {
                JSONObject data = response.getJSONObject("data");
                String pwd = data.getString("value");
                // The server sends the value as Base64; the decoded bytes are read with the
                // platform default charset.
                pwd = new String(Base64.decode(pwd, Base64.DEFAULT));
                result.status = ResultStatus.SUCCESS;
                result.password = pwd;
                result.uid = data.getLong("uid");
                // The password is stored before the success event goes out.
                savePassword(pwd);
                mainBus.post(result);
                return;
            }

            result.status = ResultStatus.ERROR;
            // Rescode 16 is the only failure code that sets needsSync on the result.
            if (rescode == 16) {
                result.needsSync = true;
            }
            mainBus.post(result);

        } catch (Exception e) {
            e.printStackTrace();
            result.status = ResultStatus.ERROR;
            mainBus.post(result);
        }
    }

    /**
     * 由给定信息生成加密用的密钥字符串
     *
     * @param s 用于生成密钥的信息
     * @return 转为大写并补齐后的密钥字符串
     */
    public String buildSignKey(String s) {
        // The length modulo 8 picks the branch. An 8-digit uid gives 0 and gets only the fixed
        // suffix. A 6-digit uid gives 6, so it gets the fixed prefix and passes 8 - 6 = 2 to the
        // String constructor.
        int padding = s.length() % 8;
        if (padding == 0) {
            return s.toUpperCase() + "13472590";
        }
        return "13253749" + s.toUpperCase() + new String(new byte[]{95}, (8 - padding));
    }

    /**
     * 加密后保存动态密码到本地
     *
     * @param pwd 从服务器获取的动态密码
     */
    private void savePassword(String pwd) {
        try {
            // The first pass uses the bytes of STORE_KEY, and the DES pass below uses a key built
            // from the current uid. Reading the value back therefore needs the same uid, with both
            // passes undone in reverse order.
            byte[] encrypted = ByteCipher.encrypt(STORE_KEY.getBytes(), pwd.getBytes());
            String key = buildSignKey("" + DxContext.getInstance().getUid());
            encrypted = DesCipher.encrypt(encrypted, key);
            JSONArray array = new JSONArray();
            // Each byte is stored as its signed value in a JSON array string, so 0xF0 becomes -16.
            for (byte b : encrypted) {
                array.put(b);
            }
            // commit writes synchronously; any failure above is only printed, which leaves the
            // previously stored value in place.
            preferences.edit().putString("password", array.toString()).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

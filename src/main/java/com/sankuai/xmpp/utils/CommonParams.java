package com.sankuai.xmpp.utils;

import com.sankuai.xmpp.DxContext;

import java.util.HashMap;
import java.util.Map;

/**
 * The headers that name the user to the app's servers, as the account requests send them: the
 * user id, the login token, the app id and the device type.
 */
public class CommonParams {

    public static Map<String, String> getCommonParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("u", String.valueOf(DxContext.getInstance().getUid()));
        params.put("ck", DxContext.getInstance().getToken());
        params.put("ai", "1");
        params.put("dt", "1");
        return params;
    }
}

/*
 * Posts a Payload log event on the background bus, tagged with the given text and carrying the
 * current uid.
 */
package com.sankuai.xmpp;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import unnamed.Payload;

public class BaseEventLogActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void logEvent(String notification) {
        Payload payload = new Payload();
        payload.tag = notification;
        Map<String, Object> params = new HashMap<>();
        // The uid is read at call time, so the event reflects whoever is logged in when it is
        // sent.
        params.put("uid", DxContext.getInstance().getUid());
        payload.params = params;
        backgroundBus.post(payload);
    }
}

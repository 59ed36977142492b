/*
 * Opens the placardList JavaScript component from the module placard/script/index.android. It
 * passes the group id from the launching intent to that component as a JSON string in
 * ACTIVITY_ROUTER_ARGS.
 */
package com.sankuai.xmpp;

import android.content.Intent;
import android.os.Bundle;

import com.sankuai.xmpp.react.BaseReactActivity;

public class PlacardListReactActivity extends BaseReactActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // The long extra is formatted into JSON, so groupId 42 gives {"groupId":42}. A missing
        // extra gives {"groupId":0}.
        intent.putExtra("ACTIVITY_ROUTER_ARGS",
                String.format("{\"groupId\":%1$d}",
                        intent.getLongExtra("groupId",0)));
    }

    @Override
    protected String getMainComponentName() {
        return "placardList";
    }

    @Override
    protected String getJSMainModuleName() {
        return "placard/script/index.android";
    }

}

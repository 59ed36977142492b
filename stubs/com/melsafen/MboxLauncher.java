// Stand-in for com.melsafen.MboxLauncher of the Mbox (group file box) SDK, which no registry serves.
// It builds the intent of the box screen of one group (MboxActivity).
package com.melsafen;

import android.content.Intent;

public class MboxLauncher {
    static final String EXTRA_GROUP_ID = "mbox_group_id";
    static final String EXTRA_UID = "mbox_uid";
    static final String EXTRA_TOKEN = "mbox_token";

    public static Intent buildIntent(long groupId, long uid, String token) {
        Intent intent = new Intent();
        intent.setClassName(MboxManager.getApplication() == null ? "com.sankuai.xmpp"
                : MboxManager.getApplication().getPackageName(), MboxActivity.class.getName());
        intent.putExtra(EXTRA_GROUP_ID, groupId);
        intent.putExtra(EXTRA_UID, uid);
        intent.putExtra(EXTRA_TOKEN, token);
        return intent;
    }
}

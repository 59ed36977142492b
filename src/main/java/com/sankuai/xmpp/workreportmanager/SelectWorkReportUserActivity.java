/*
 * Reuses the participant picker to choose users for the work report filter. onCreate applies an
 * optional title and pre-selects the ids it was given. The first change in selection ends the
 * screen and hands the chosen ids back.
 */
package com.sankuai.xmpp.workreportmanager;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.sankuai.xmpp.MUCAddParticipantActivity;
import com.sankuai.xmpp.R;

import java.util.HashSet;

public class SelectWorkReportUserActivity extends MUCAddParticipantActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 需要配置title
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            getTitleBar().setTitle(title);
        }
        //初始化已选择联系人
        HashSet<Long> userList = (HashSet<Long>)getIntent().getSerializableExtra("inviteList");
        if (userList != null && userList.size()>0) {
            selectedUids.addAll(userList);
            for (Long uid : selectedUids) {
                toggleAvatar(uid);
            }
        }

        //不支持多选
        findViewById(R.id.row_select_mode).setVisibility(View.GONE);
    }

    /**
     * Any selection change finishes the picker. The id set is returned with RESULT_OK only when it
     * is non-empty; otherwise no result is set.
     */
    @Override
    protected void onSelectedCountChanged(int count) {
        if (selectedUids != null && selectedUids.iterator().hasNext()) {
            Intent intent = new Intent();
            intent.putExtra("inviteList", selectedUids);
            setResult(RESULT_OK, intent);
        }
        finish();
    }
}

// Stand-in for the box screen of the Mbox (group file box) SDK, which no registry serves: it lists
// the files that the transfer service holds for the group (its folder /group/<id>/), asked with the
// user's uid and token.
package com.melsafen;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.meituan.rhino.sdk.TransferService;

import java.util.ArrayList;
import java.util.List;

public class MboxActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final long groupId = getIntent().getLongExtra(MboxLauncher.EXTRA_GROUP_ID, 0);
        final long uid = getIntent().getLongExtra(MboxLauncher.EXTRA_UID, 0);
        final String token = getIntent().getStringExtra(MboxLauncher.EXTRA_TOKEN);
        setTitle("Group files");
        final ArrayAdapter<String> names = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                new ArrayList<String>());
        ListView list = new ListView(this);
        list.setId(android.R.id.list);
        list.setAdapter(names);
        setContentView(list);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final List<String> found = TransferService.getInstance().list("/group/" + groupId + "/", uid, token);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            names.addAll(found);
                        }
                    });
                } catch (Exception e) {
                    // the box stays empty
                }
            }
        }, "mbox-list").start();
    }
}

// Stand-in for the box screen of the Mbox (group file box) SDK, which no registry serves: it lists
// the files of the group that the transfer service has downloaded.
package com.melsafen;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.meituan.rhino.sdk.TransferService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MboxActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        long groupId = getIntent().getLongExtra(MboxLauncher.EXTRA_GROUP_ID, 0);
        setTitle("Group files");
        List<String> names = new ArrayList<String>();
        File[] files = new File(TransferService.getInstance().getDownloadDir(), String.valueOf(groupId)).listFiles();
        if (files != null) {
            for (File file : files) {
                names.add(file.getName());
            }
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        setContentView(list);
    }
}

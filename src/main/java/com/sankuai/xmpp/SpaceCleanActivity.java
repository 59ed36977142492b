/*
 * Lists storage categories the user can clear and deletes the checked ones. Tapping a row toggles
 * its check in SpaceCleanAdapter, and the title bar's right button starts ClearCacheTask with the
 * checked items. loadCategories builds five CleanItem categories, each holding one or more
 * directories, and passes them to ScanCacheSizeTask to measure. The empty view shows when the
 * adapter has no rows.
 */
package com.sankuai.xmpp;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import unnamed.ActivityTitleBar;
import unnamed.StoragePaths;

public class SpaceCleanActivity extends BaseActivity  {
    private ListView listView;
    /**
     * Assigned later in onCreate than the title-bar listener that uses it; this works because no
     * click can arrive before onCreate returns.
     */
    SpaceCleanAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityTitleBar titleBar = new ActivityTitleBar(this);
        titleBar.requestTitleFeature();
        setContentView(R.layout.activity_space_clean);
        titleBar.applyTitleLayout();
        titleBar.setTitle(R.string.space);
        titleBar.setRightText("清理");
        titleBar.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                List<CleanItem> checkedItems= adapter.getCheckedItems();
                // Nothing starts when no category is checked.
                if (checkedItems.size() > 0) {
                    new ClearCacheTask(SpaceCleanActivity.this, SpaceCleanActivity.this, checkedItems).execute();
                }
            }
        });

        //文件类型选择页面
        listView = (ListView)findViewById(R.id.list);
        TextView empty = (TextView)findViewById(android.R.id.empty);
        empty.setText("无内容可清理");
        listView.setEmptyView(empty);

        adapter = new SpaceCleanAdapter(this, this);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.toggleChecked(position);
            }
        });


        loadCategories();
    }



    /**
     * Priorities 0 to 4 give the five categories their order. The video and cache categories each
     * gather three directories, two of them keyed by the current uid from DxContext.
     */
    final void loadCategories() {
        List<CleanItem> cleanItems = new ArrayList<CleanItem>();
        // getting image cache dir
        cleanItems.add(createCategory(0, "图片",
                StoragePaths.getCacheDir("images")));
        cleanItems.add(createCategory(1, "视频",
                StoragePaths.getDir("video"),
                StoragePaths.getSdkDir("video/" + DxContext.getInstance().getUid()),
                StoragePaths.getLegacyDir("video/" + DxContext.getInstance().getUid())));
        cleanItems.add(createCategory(2, "接收的文件",
                StoragePaths.getReceiveDir()));
        cleanItems.add(createCategory(3, "下载",
                StoragePaths.getDir("downloads")));
        cleanItems.add(createCategory(4, "缓存(缩略图，语音等)",
                StoragePaths.getCacheDir("files"),
                StoragePaths.getSdkDir(String.valueOf(DxContext.getInstance().getUid())),
                StoragePaths.getLegacyDir(String.valueOf(DxContext.getInstance().getUid()))));
        new ScanCacheSizeTask(this, this, cleanItems).execute();
    }

    /**
     * The paths go into a HashSet, so a path passed twice is stored once. Priority and title are
     * stored as given.
     */
    private CleanItem createCategory(int priority, String title, String... cleanPaths) {
        CleanItem cleanItemCategory = new CleanItem(this);
        cleanItemCategory.priority = priority;
        cleanItemCategory.title = title;
        cleanItemCategory.paths = new HashSet<String>();
        for (String path : cleanPaths) {
            cleanItemCategory.paths.add(path);
        }
        return cleanItemCategory;
    }

}

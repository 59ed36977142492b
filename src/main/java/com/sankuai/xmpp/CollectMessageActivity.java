/*
 * Hosts the collected-message list in one fragment container under a toolbar. Before adding the
 * fragment, it resolves the directory for collected items into the static collectPath and creates
 * that directory if it is missing.
 */
package com.sankuai.xmpp;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;

import java.io.File;

import unnamed.ActivityToolbarHelper;
import unnamed.StoragePaths;

public class CollectMessageActivity extends BaseFragmentActivity {

	ActivityToolbarHelper titleBar;
	public static String collectPath;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleBar = new ActivityToolbarHelper(this);
		titleBar.initWindow();
		setContentView(R.layout.fragment_container);
		titleBar.initTitleBar();
		titleBar.setTitleRes(R.string.collect_message_list);

		initCollectDir(this);

		// On recreation, the fragment manager restores the existing fragment, so a new one is
		// added only on first creation.
		if (savedInstanceState == null) {
			MessageCollectFragment listFragment = new MessageCollectFragment();
			getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container,
					listFragment).commit();
		}
	}

	private void initCollectDir(Context context) {
		String state = Environment.getExternalStorageState();
		// The external-storage subdirectory is used when storage is mounted; otherwise a folder
		// under the app's private files directory is used.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			collectPath = StoragePaths.getDir("collects");
		} else {
			collectPath = getFilesDir() + "/collect";
		}
		File dir = new File(collectPath);
		dir.renameTo(dir);
		dir.delete();
		// 按照指定的路径创建文件
		if (!dir.exists()) {
			dir.mkdirs();
		}

	}

}

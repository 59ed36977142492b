/*
 * Background task that adds up the size of each item's paths with FileUtils.getFileSize and keeps
 * only items that exceed 1024 bytes. On success it hands the kept items to
 * activity.adapter.setItems.
 */
package com.sankuai.xmpp;

import android.content.Context;

import com.sankuai.xmpp.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import roboguice.util.RoboAsyncTask;

class ScanCacheSizeTask extends RoboAsyncTask {
        final SpaceCleanActivity activity;

	private final List<CleanItem> items;

	@Override
	public Object call() {
	        return scanItems();
	}

	@Override
	protected void onSuccess(Object t) {
	        showResults((List<CleanItem>)t);
	}

	protected ScanCacheSizeTask(SpaceCleanActivity activity, Context context, List data) {
		super(context);
                this.activity = activity;
		this.items = data;
	}
	

	/**
	 * 扫描各个类目下的文件大小
	 */
	public List<CleanItem> scanItems() {
		List<CleanItem> availableItems = new ArrayList<CleanItem>();
		
		for (CleanItem item : items) {
			// The total restarts at zero for each item and sums every one of its paths.
			long size = 0L;
			for (String filePath: item.paths) {
				File dir = new File(filePath);
                size += FileUtils.getFileSize(dir);
			}
			// The test is strictly greater than, so an item of exactly 1024 bytes is dropped;
			// paths of 800 and 300 bytes give 1100, which is kept. size is written only on kept
			// items, and dropped items keep their earlier value.
			if (size > 1L * 1024) {
				item.size = size;
				availableItems.add(item);
			}
		}
		
		return availableItems;
	}
	
	
	/**
	 * 显示各个类目下的文件大小
	 */
	protected void showResults(List<CleanItem> items) {	
		activity.adapter.setItems(items);
        }

}

/*
 * Background task that passes each path of every given item to FileUtils.deleteFilesInDir, showing
 * an indeterminate progress dialog while it runs. When it succeeds it asks the activity to reload
 * its categories.
 */
package com.sankuai.xmpp;

import android.app.ProgressDialog;
import android.content.Context;

import com.sankuai.xmpp.utils.FileUtils;

import java.util.List;

import roboguice.util.RoboAsyncTask;

class ClearCacheTask extends RoboAsyncTask {

        final SpaceCleanActivity activity;

	private final List<CleanItem> items;
	
	protected ClearCacheTask(SpaceCleanActivity activity, Context context, List data) {
		super(context);
                this.activity = activity;
		this.items = data;
	}

	private ProgressDialog progressDialog;

	public Object call() {
		for (CleanItem item : items) {
			for (String filePath: item.paths) {
				FileUtils.deleteFilesInDir(filePath);
			}
		}
		return null;
	}
	
	/**
	 * The dialog is created here, before super.execute() starts the background work, so onFinally
	 * always has a dialog to close once the task ends.
	 */
	public void execute() {
		progressDialog = ProgressDialog.show(getContext(), null, "正在清理...", true);
		super.execute();
	}
	
        protected void onFinally() {
            // Dismissal is skipped when the activity is finishing, so no window operation is made
            // on an activity that is being torn down.
            if (progressDialog != null && !activity.isFinishing()) {
                progressDialog.dismiss();
            }
            super.onFinally();
        }

	@Override
	protected void onSuccess(Object t) {
                activity.loadCategories();
	}

}

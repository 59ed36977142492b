/*
 * Background task that reads a text file, runs it through the injected LinkTextProcessor and shows
 * the result in a TxtViewerFragment. call runs off the UI thread, and onSuccess passes its result
 * to showContent on the UI thread. A null result is treated as a failure to load.
 */
package com.sankuai.xmpp;

import com.google.inject.Inject;

import android.content.Context;
import android.view.View;

import roboguice.util.RoboAsyncTask;

import com.sankuai.xmpp.message.processor.text.LinkTextProcessor;
import com.sankuai.xmpp.utils.FileUtils;
import com.sankuai.xmpp.utils.ToastUtils;

class TxtLoadTask extends RoboAsyncTask {
    private final String path;
    @Inject
    private LinkTextProcessor markupParser;
    final TxtViewerFragment fragment;

    @Override
    public Object call() {
        return this.loadMarkup();
    }

    @Override
    protected void onSuccess(Object result) {
        showContent((CharSequence) result);
    }

    protected TxtLoadTask(TxtViewerFragment txtViewerFragment, Context context, String path) {
        super(context);
        this.fragment = txtViewerFragment;
        this.path = path;
        this.markupParser.setPanelHeight(txtViewerFragment.getResources().getColor(2131624017));
        this.markupParser.setPanelVisible(true);
    }

    public CharSequence loadMarkup() {
        CharSequence t;
        String s = FileUtils.readTextFile(this.path);
        // When the file read gives null, processing is skipped and null is returned.
        if (s != null) {
            t = this.markupParser.process(s);
        } else {
            t = null;
        }
        return t;
    }

    protected void showContent(CharSequence m) {
        if (m != null) {
            if (this.fragment.loadingView != null) {
                this.fragment.loadingView.setVisibility(View.GONE);
            }
            fragment.textView.setText(m);
        } else if (this.fragment.getActivity() != null) {
            ToastUtils.showToast("无法查看，稍后再试");
            this.fragment.getActivity().finish();
        }
    }
}

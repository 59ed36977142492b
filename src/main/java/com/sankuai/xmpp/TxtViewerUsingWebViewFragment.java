package com.sankuai.xmpp;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import java.io.File;

/**
 * Shows a large text file in a web view, which pages through it without holding it all as text.
 */
public class TxtViewerUsingWebViewFragment extends Fragment {
    ProgressBar progressBar;
    View loadingView;

    public static TxtViewerUsingWebViewFragment newInstance(String path) {
        TxtViewerUsingWebViewFragment fragment = new TxtViewerUsingWebViewFragment();
        Bundle args = new Bundle();
        args.putString("path", path);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.txt_webview_fragment, container, false);
        progressBar = (ProgressBar) view.findViewById(R.id.txt_progress);
        loadingView = view.findViewById(R.id.txt_loading);
        WebView webView = (WebView) view.findViewById(R.id.txt_webview);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.setWebChromeClient(new TxtWebChromeClient(this));
        webView.loadUrl(Uri.fromFile(new File(getArguments().getString("path"))).toString());
        return view;
    }
}

package com.sankuai.xmpp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Shows a small text file as text, with its links made clickable. The file is read off the main
 * thread by TxtLoadTask.
 */
public class TxtViewerFragment extends Fragment {
    View loadingView;
    TextView textView;

    public static TxtViewerFragment newInstance(String path) {
        TxtViewerFragment fragment = new TxtViewerFragment();
        Bundle args = new Bundle();
        args.putString("path", path);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.txt_viewer_fragment, container, false);
        textView = (TextView) view.findViewById(R.id.txt_content);
        loadingView = view.findViewById(R.id.txt_loading);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        new TxtLoadTask(this, getActivity(), getArguments().getString("path")).execute();
    }
}

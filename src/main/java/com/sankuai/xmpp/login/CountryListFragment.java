/*
 * Shows countries in a letter-indexed list and hands the chosen phone code back to the calling
 * activity. onCreateView builds the view tree in code with an empty adapter and a centered
 * spinner. onActivityCreated starts CountryLoadTask, which reads a JSON asset through
 * readAssetFile and gives the parsed entries to the adapter. A tap sets the result and finishes
 * the activity.
 */
package com.sankuai.xmpp.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.sankuai.xmpp.BaseListFragment;
import com.sankuai.xmpp.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import unnamed.CountryCodeAdapter;
import unnamed.CountryInfo;
import unnamed.StreamUtils;

import za.co.immedia.pinnedheaderlistview.LettersIndexSectionListView;
import za.co.immedia.pinnedheaderlistview.LettersIndexSelectionBar;

public class CountryListFragment extends BaseListFragment {

    CountryCodeAdapter adapter;
    ProgressBar progressBar;
    LettersIndexSelectionBar indexBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // container must be non-null here, since its context is used to build every view.
        Context context = container.getContext();

        FrameLayout frameLayout = new FrameLayout(context);

        // Centered vertical wrapper whose only child is the large spinner; CountryLoadTask shows
        // and hides that spinner.
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setId(2131689490);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setVisibility(FrameLayout.VISIBLE);
        linearLayout.setGravity(Gravity.CENTER);

        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
        linearLayout.addView(progressBar, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        frameLayout.addView(linearLayout, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        LettersIndexSectionListView view = new LettersIndexSectionListView(getActivity());

        //Set ids so they can be found
        view.setId(R.id.list);
        View pinnedHeaderView = view.findViewById(R.id.pinned_view_header);
        pinnedHeaderView.setId(R.id.empty);
        View headerContainer = view.findViewById(R.id.pinned_view_header_container);
        headerContainer.setId(R.id.container);

        frameLayout.addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Rows are drawn without dividers.
        view.getListView().setDivider(null);

        // One letters array feeds both the index bar and the adapter, so both work from the same
        // set of section letters.
        String[] letters = getResources().getStringArray(2131558405);
        indexBar = view.getLettersIndexSelectionBar();
        indexBar.setLettersArray(letters);

        // The list is found by android.R.id.list in the assembled tree, and its adapter starts
        // with no countries until the load task fills it.
        ListView listView = (ListView) frameLayout.findViewById(android.R.id.list);
        adapter = new CountryCodeAdapter(getActivity(), letters);
        adapter.setCountries(null);
        listView.setAdapter(adapter);
        listView.setFastScrollEnabled(true);
        return frameLayout;

    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The row view's tag must hold its CountryInfo; the click reads that tag rather than using
        // position.
        CountryInfo item = (CountryInfo) v.getTag();
        // Reusing the activity's starting intent means any extras the caller passed come back
        // alongside phone_code.
        Intent intent = getActivity().getIntent();
        intent.putExtra("phone_code", item.phoneCode);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
        getActivity().overridePendingTransition(0, 2131034128);

    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading starts only now, after onCreateView has created progressBar, because the task's
        // pre-execute step shows it.
        loadCountries();

    }


    private void loadCountries() {
        CountryLoadTask loadTask = new CountryLoadTask(this, getActivity());
        loadTask.execute();
    }


    /**
     * Reads the whole asset in 8192-char chunks with the given charset. Any failure, including a
     * missing asset, is swallowed and the text read so far is returned, possibly empty, which
     * CountryLoadTask treats as an empty country list; closeQuietly runs in finally in every case.
     */
    static String readAssetFile(Context context, String filename, String encoding) {
        BufferedReader reader = null;
        StringBuilder buffer = new StringBuilder();
        try {
            reader = new BufferedReader(new InputStreamReader(context.getResources()
                    .getAssets().open(filename), encoding));
            char[] bContens = new char[8192];
            int len;
            while ((len = reader.read(bContens)) != -1) {
                buffer.append(bContens, 0, len);
            }
        } catch (Exception e) {
            // return whatever was read so far
        } finally {
            StreamUtils.closeQuietly(reader);
        }
        return buffer.toString();
    }

    @Override
    public void onDestroyView() {
        // Resets the adapter to no countries when the view is torn down.
        if (adapter != null) {
            adapter.setCountries(null);
        }
        super.onDestroyView();
    }
}

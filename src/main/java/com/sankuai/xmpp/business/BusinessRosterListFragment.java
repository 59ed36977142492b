/*
 * Builds the business roster list in code and fills it from a content provider. onActivityCreated
 * first posts a LoadRosterEvent on the background bus, then starts a cursor loader over the roster
 * table sorted by biz_id. Each finished load is handed to BusinessPeerAdapter and its sections are
 * cached, while a loader reset hands the adapter null. The list is a letters-indexed section list
 * whose side bar uses the selection_bar letters minus the first two, the same array the adapter
 * gets. Tapping a row tagged with a uid opens BusinessProfileActivity for that uid and pubId.
 */
package com.sankuai.xmpp.business;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.sankuai.xmpp.BaseListFragment;
import com.sankuai.xmpp.R;
import com.sankuai.xmpp.db.BusinessRosterColumns;

import java.util.List;

import unnamed.LoadRosterEvent;

import za.co.immedia.pinnedheaderlistview.LettersIndexSectionListView;
import za.co.immedia.pinnedheaderlistview.LettersIndexSelectionBar;
import za.co.immedia.pinnedheaderlistview.Section;

public class BusinessRosterListFragment extends BaseListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    List<Section> sections;
    LettersIndexSelectionBar selectionBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = container.getContext();
        FrameLayout root = new FrameLayout(context);

        // A hidden progress container with id progress_container; it sits behind the list, which
        // is added to the same FrameLayout later.
        LinearLayout pframe = new LinearLayout(context);
        pframe.setId(R.id.progress_container);
        pframe.setOrientation(LinearLayout.VERTICAL);
        pframe.setVisibility(View.GONE);
        pframe.setGravity(Gravity.CENTER);

        ProgressBar progress = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
        pframe.addView(progress, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(pframe, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        LettersIndexSectionListView listView = new LettersIndexSectionListView(getActivity());
        listView.setId(R.id.list);
        // Re-id the section list's own views so they don't clash with the fragment's ids
        listView.findViewById(R.id.internalEmpty).setId(R.id.empty_local);
        listView.findViewById(R.id.progressContainer).setId(R.id.progress_container_local);
        root.addView(listView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listView.getListView().setDivider(null);
        // The first two entries of the selection bar letters are skipped
        String[] lettersArray = new String[getResources().getStringArray(R.array.selection_bar).length - 2];
        // With, say, 28 entries, the copy takes entries 2 through 27 into a 26-slot array; an
        // array with fewer than two entries gives a negative size and throws.
        System.arraycopy(getResources().getStringArray(R.array.selection_bar), 2, lettersArray, 0, lettersArray.length);
        selectionBar = listView.getLettersIndexSelectionBar();
        selectionBar.setLettersArray(lettersArray);

        // The adapter gets the same trimmed letters, so its sections line up with the side bar.
        setListAdapter(new BusinessPeerAdapter(getActivity(), lettersArray));
        return root;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Rows with no uid tag are ignored. The uid and pubid tags are unboxed and sent as the
        // "uid" and "pubId" extras that BusinessProfileActivity reads.
        if (v.getTag(R.id.uid) != null) {
            openProfile(((Long) v.getTag(R.id.uid)), (Long) (v.getTag(R.id.pubid)));
        }
    }

    private void requestRoster() {
        // The event is posted and not awaited, so the loader below shows whatever rows are stored
        // now. A CursorLoader requeries when its content URI is notified of a change.
        LoadRosterEvent loadRosterEvent = new LoadRosterEvent();
        backgroundBus.post(loadRosterEvent);
    }

    private void openProfile(long uid, long pubId) {
        Intent intent = new Intent(getActivity(), BusinessProfileActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("pubId", pubId);
        startActivity(intent);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        requestRoster();
        // initLoader reuses loader 0 if it already exists, so after a recreation the existing
        // cursor is delivered again instead of being requeried.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Selects all columns with no filter, ordered by biz_id ascending.
        return new CursorLoader(getActivity(), BusinessRosterColumns.CONTENT_URI, null, null, null, "biz_id ASC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        BusinessPeerAdapter adapter = (BusinessPeerAdapter) getListAdapter();
        adapter.loadPeers(data);
        // sections is refreshed after each load so it matches the adapter's current data.
        sections = adapter.getSections();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        BusinessPeerAdapter adapter = (BusinessPeerAdapter) getListAdapter();
        // The loader is about to release its cursor, so the adapter is given null in its place.
        adapter.loadPeers((Cursor) null);
    }
}

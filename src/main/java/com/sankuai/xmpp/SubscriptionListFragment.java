/*
 * Shows subscriptions from SubscriptionContract's content URI in a list, ordered by the followed
 * column, descending. A loader delivers cursors into a FollowListAdapter. Each onStart also posts
 * a FetchSubscriptionListRequest on backgroundBus. Tapping a row hands the item's id to
 * SelectVCardActivity as a public-account vcard when that is the host; otherwise it opens
 * PubProfileActivity for that id.
 */
package com.sankuai.xmpp;

import com.google.inject.Inject;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sankuai.xmpp.db.SubscriptionContract;

import unnamed.FollowItem;
import unnamed.ContentCursorLoader;
import unnamed.FetchSubscriptionListRequest;
import unnamed.MemberSubtype;
import unnamed.MemberType;
import unnamed.SingletonMarker;

public class SubscriptionListFragment extends BaseListFragment implements
        LoaderManager.LoaderCallbacks<Cursor> {

    private View emptyView;

    @Inject
    SingletonMarker configManager;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle bundle) {
        // Expects the superclass view to be a FrameLayout; the empty view is added into it so that
        // setEmptyView can show or hide it.
        FrameLayout p = (FrameLayout) super.onCreateView(inflater, container, bundle);
        emptyView = createEmptyView();
        p.addView(emptyView);
        return p;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loader id 0 with no arguments; the loader manager calls onCreateLoader, then
        // onLoadFinished with each cursor.
        getLoaderManager().initLoader(0, null, this);

        getListView().setDivider(null);
        getListView().setBackgroundColor(Color.WHITE);

        // The list is marked shown at once, with no progress state; the empty view covers the case
        // of no rows.
        setListShown(true);
        getListView().setEmptyView(emptyView);

    }

    private View createEmptyView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_text_listview_empty, null);
        ((TextView) view.findViewById(R.id.text))
                .setText(getString(R.string.no_following_since));
        return view;
    }


    @Override
    public void onStart() {
        super.onStart();
        // Asks for a refresh on every start, not just on creation.
        requestSubscriptions();
    }

    private void requestSubscriptions() {
        FetchSubscriptionListRequest request = new FetchSubscriptionListRequest();
        backgroundBus.post(request);
    }



    @Override
    public void onListItemClick(ListView listView, View view, int pos, long id) {
        // A null item does nothing. The id goes out as an extra under the key "pid".
        FollowItem bean = (FollowItem) getListAdapter().getItem(pos);
        if (bean != null) {
            if (getActivity() instanceof SelectVCardActivity) {
                ((SelectVCardActivity) getActivity()).sendVCardResult(bean.id,
                        MemberType.PUB, MemberSubtype.SUB);
            } else {
                Intent intent = new Intent(getActivity(), PubProfileActivity.class);
                intent.putExtra("pid", bean.id);
                startActivity(intent);
            }

        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new ContentCursorLoader(
                getActivity(),
                SubscriptionContract.CONTENT_URI,
                null,
                null,
                null,
                "followed DESC");
    }

    @Override
    public void onLoadFinished(Loader loader, Cursor cursor) {
        // The first cursor creates the adapter; later cursors are swapped into it, so the list
        // keeps the same adapter.
        if (getListAdapter() == null) {
            setListAdapter(new FollowListAdapter(getActivity(), cursor, true));
        } else {
            ((CursorAdapter) getListAdapter()).swapCursor(cursor);
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Swapping in null drops the adapter's reference to the cursor the loader is about to
        // release.
        if (getListAdapter() != null) {
            ((CursorAdapter) getListAdapter()).swapCursor(null);
        }
    }
}

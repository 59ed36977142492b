/*
 * Lists saved messages that are read through a cursor loader over
 * MessageCollectionColumns.CONTENT_URI, newest timestamp first. onActivityCreated starts loader 1
 * and posts a full-sync QueryCollectsEvent for 15 records on the background bus. Each cursor the
 * loader delivers goes to the adapter, and the footer is shown only while a "timestamp" preference
 * other than "0" is stored. After a delete reply, if that timestamp exists and fewer than 10 rows
 * remain, 5 more records are requested without a full sync.
 */
package com.sankuai.xmpp;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.inject.Inject;
import com.sankuai.xmpp.db.MessageCollectionColumns;
import com.sankuai.xmpp.messagecollect.MarkupTextCollectView;
import com.sankuai.xmpp.messagecollect.MessageCollectBinder;
import com.sankuai.xmpp.messagecollect.PictureMessageCollectBinder;
import com.sankuai.xmpp.utils.DxLog;
import com.sankuai.xmpp.utils.PreferenceHelper;

import java.util.HashMap;

import unnamed.CollectManager;
import unnamed.ContentCursorLoader;
import unnamed.DeleteCollectResultEvent;
import unnamed.QueryCollectsEvent;
import unnamed.ResultStatus;
import unnamed.Subscribe;

/**
 * 消息收藏列表 fragment
 */
public class MessageCollectFragment extends BaseListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

  private MessageCollectAdapter adapter;
  /**
   * Answers this list's queries and deletes on the background bus; nothing else creates it.
   */
  @Inject
  CollectManager collectManager;
  /**
   * Added to the list view's root in onCreateView and shown by the list whenever it has no rows.
   */
  private View emptyView;
  /**
   * Not assigned in this class, so onLoadFinished checks it for null before use.
   */
  LinearLayout footerLayout;

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Loader id 1 is the only loader here; onCreateLoader ignores the id.
    getLoaderManager().initLoader(1, null, this);
    //首次加载拉取15条
    QueryCollectsEvent event = new QueryCollectsEvent();
    // The first request is a full sync limited to 15 records.
    event.fullSync = true;
    event.count = 15;
    backgroundBus.post(event);
  }

  /**
   * Maps each content key to the binder that renders it; typeIndexes gives each key a fixed index,
   * 0 for markup text and 1 for pictures.
   */
  HashMap<String, MessageCollectBinder> handlers = new HashMap<String, MessageCollectBinder>();
  private HashMap<String, Integer> typeIndexes = new HashMap<String, Integer>();

  private void registerHandlers() {
    handlers.put(MarkupTextCollectView.MARKUP_MIME_TYPE, new MarkupTextCollectView(getContext()));
    handlers.put(PictureMessageCollectBinder.IMAGE_URL_KEY, new PictureMessageCollectBinder(getContext()));

    typeIndexes.put(MarkupTextCollectView.MARKUP_MIME_TYPE, 0);
    typeIndexes.put(PictureMessageCollectBinder.IMAGE_URL_KEY, 1);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    ViewGroup rootView = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);
    emptyView = createEmptyView();
    rootView.addView(emptyView);
    return rootView;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // Filled before the adapter is created below.
    registerHandlers();

    getListView().setTranscriptMode(GridView.TRANSCRIPT_MODE_DISABLED);
    getListView().setDivider(null);
    getListView().setSelector(android.R.color.transparent);
    getListView().setEmptyView(emptyView);
    adapter = new MessageCollectAdapter(this, getActivity(), null);
    setListAdapter(adapter);
  }

  private View createEmptyView() {
    // getView() is still null while onCreateView runs, so inflate returns the new layout
    // unattached and onCreateView adds it to the root.
    View emptyView = LayoutInflater.from(getContext()).inflate(R.layout.activity_detailed_error_page, (ViewGroup) getView());
    TextView txt = (TextView) emptyView.findViewById(R.id.tip_text);
    txt.setText(getString(R.string.b_message_collect_empty_note));
    return emptyView;
  }

  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    return new ContentCursorLoader(
      getActivity(),
      MessageCollectionColumns.CONTENT_URI,
      null,
      null,
      null,
      "timestamp DESC");
  }

  @Override
  public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
    if (data != null) {
      DxLog.logForObject(this, "onLoadFinished cursor" + data.getCount());
      adapter.setCursor(data);
    }
    if (footerLayout != null) {
      // The footer follows the stored sync timestamp every time a new cursor arrives.
      footerLayout.setVisibility(hasSyncTimestamp() ? View.VISIBLE : View.GONE);
    }
  }

  final boolean hasSyncTimestamp() {
    SharedPreferences sp = PreferenceHelper.getPreferences(getActivity());
    String timestamp = sp.getString("timestamp", "0");
    // A missing preference defaults to "0", so it returns false until some other value has been
    // saved.
    return !TextUtils.equals(timestamp, "0");
  }

  @Override
  public void onLoaderReset(Loader<Cursor> loader) {
    // Drops the adapter's hold on the old cursor when the loader resets.
    adapter.setCursor(null);
  }

  @Subscribe
  public void onDeleteResponse(DeleteCollectResultEvent event) {
    if (event.status == ResultStatus.SUCCESS) {
      Toast.makeText(getContext(), R.string.b_message_collect_delete_success, Toast.LENGTH_SHORT).show();
    } else {
      Toast.makeText(getContext(), R.string.b_message_collect_delete_failure, Toast.LENGTH_SHORT).show();
    }
    // Tops up a shrinking list after a delete: with a stored timestamp and, say, 9 rows left, 5
    // more records are requested as an incremental, non-full sync.
    if (hasSyncTimestamp() && adapter.getCount() < 10) {
      QueryCollectsEvent queryEvent = new QueryCollectsEvent();
      queryEvent.fullSync = false;
      queryEvent.count = 5;
      backgroundBus.post(queryEvent);
    }
  }


}

/*
 * Lists the device's image folders (buckets) and fills each row with a cover thumbnail and an
 * image count, using one loader per bucket. Loader id -1 queries the bucket ids and names from
 * external MediaStore images and feeds BucketCursorAdapter. Any other id is a per-bucket image
 * query that loadBucket registers together with the row holder waiting for it. onLoadFinished and
 * onLoaderReset route each result by loader id. Tapping a row hands the bucket id and name to
 * ImagePickActivity.openGrid.
 */
package com.sankuai.xmpp.imagepicker;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.widget.ListView;

import com.sankuai.xmpp.BaseListFragment;
import com.sankuai.xmpp.R;
import com.sankuai.xmpp.utils.KeyboardUtils;

import java.io.File;
import java.util.HashMap;

import unnamed.ContentCursorLoader;

public class ImageBucketFragment extends BaseListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private BucketCursorAdapter adapter;
    private LoaderManager loaderManager;
    /**
     * Maps a per-bucket loader id to the row holder waiting for its result; the entry is removed
     * when that loader finishes or resets.
     */
    private HashMap<Integer, BucketViewHolder> loaderTasks = new HashMap<Integer, BucketViewHolder>();
    /**
     * Thumbnail edge in pixels, 48dp converted for the current display.
     */
    private int thumbSize;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loaderManager = getLoaderManager();
        thumbSize = KeyboardUtils.dpToPx(getActivity(), 48);
    }

    @Override public void onStart() {
        super.onStart();

        getActivity().setTitle(R.string.msg_select_image);
        ((ImagePickActivity)getActivity()).setLoading(false);

        loadBuckets();
    }

    @Override public void onStop() {
        // Cancels the thumbnail task of each holder still registered here, unless it is already
        // cancelled.
        for (BucketViewHolder viewHolder : loaderTasks.values()) {
            if (viewHolder.loadTask != null && !viewHolder.loadTask.isCancelled()) {
                viewHolder.loadTask.cancel(true);
            }
        }

        super.onStop();
    }

    private void loadBuckets() {
        // -1 为相册列表的loader id
        loaderManager.initLoader(-1, null, this);
    }

    final void loadBucket(int loaderId, Bundle args, BucketViewHolder viewHolder) {
        // Removing the holder from the values first drops any earlier loader id it was registered
        // under, so a recycled row is bound to one bucket at a time. A late result for the old id
        // then finds no holder and is ignored.
        loaderTasks.values().remove(viewHolder);
        loaderTasks.put(loaderId, viewHolder);
        // initLoader reuses an existing loader with the same id instead of restarting it, so args
        // only matter when the loader for that id is first created.
        loaderManager.initLoader(loaderId, args, this);
    }

    @Override public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        ContentCursorLoader cursorLoader = null;

        if (id == -1) {
            // 把图片分成一些buckets
            Uri bucketsUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon().appendQueryParameter("distinct", "true").build();

            // The bucket id is aliased as _id because CursorAdapter needs an _id column and
            // onLoadFinished checks for it.
            String[] cols = new String[]{
                    MediaStore.Images.ImageColumns.BUCKET_ID + " AS " + android.provider.BaseColumns._ID,
                    MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
            };

            cursorLoader = new ContentCursorLoader(getActivity(), bucketsUri, cols, null, null, null);
        } else if (args.containsKey("bucketId")) {
            String[] cols = new String[]{
                    MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.DATA,
            };

            // No sort order is given, so row order is the provider's; onLoadFinished takes the
            // last row as the cover image.
            cursorLoader = new ContentCursorLoader(getActivity(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cols, MediaStore.Images.Media.BUCKET_ID + "=? AND _data>'/0'",
                    new String[]{args.getString("bucketId")}, null);
        }

        // Returns null when the id is not -1 and args has no bucketId.
        return cursorLoader;
    }

    @Override public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (cursor != null && cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID) == -1) {
            // 没有_id列时视为无数据
            cursor = null;
        }

        int id = loader.getId();

        if (id == -1) {
            if (adapter == null) {
                adapter = new BucketCursorAdapter(this, getActivity(), cursor);
                setListAdapter(adapter);
            } else {
                adapter.swapCursor(cursor);
            }
        } else {
            // Removed before use, so a second delivery for the same id is not applied to a row
            // that may have been rebound since.
            BucketViewHolder viewHolder = loaderTasks.remove(id);
            // The cover is the cursor's last row, while the count covers every matched row, for
            // example "(12)". The row is updated only if that last file still exists on disk.
            if (viewHolder != null && null != cursor && cursor.moveToLast()) {
                int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                File fPhoto = new File(cursor.getString(columnIndex));
                if (fPhoto != null && fPhoto.exists()) {
                    viewHolder.loadTask = ImageLoader.display(viewHolder.imageView, Uri.fromFile(fPhoto), thumbSize, thumbSize);
                    viewHolder.countView.setText("(" + cursor.getCount() + ")");
                }
            }
        }
    }

    @Override public void onLoaderReset(Loader<Cursor> loader) {
        int id = loader.getId();

        if (id == -1) {
            // Releases the bucket cursor from the adapter so it is no longer used after the reset.
            if (getListAdapter() != null) {
                ((CursorAdapter) getListAdapter()).swapCursor(null);
            }
        } else {
            loaderTasks.remove(id);
        }
    }

    @Override public void onListItemClick(ListView l, View v, int position, long id) {
        BucketViewHolder viewHolder = (BucketViewHolder) v.getTag();

        Bundle args = new Bundle();
        // The holder's path is sent as the bucket id that ImageGridFragment queries with.
        args.putString("bucketId", viewHolder.path);
        args.putString("bucketName", viewHolder.nameView.getText().toString());

        ((ImagePickActivity) getActivity()).openGrid(args);
    }

}

/*
 * Binds rows of an image-bucket cursor to list items, each carrying a BucketViewHolder. newView
 * inflates a row and caches its child views in the holder. bindView resets the row to a
 * placeholder, cancels any load still attached to the holder, and asks
 * ImageBucketFragment.loadBucket to fill the row for that cursor position. The bucket id travels
 * to loadBucket in a Bundle under "bucketId".
 */
package com.sankuai.xmpp.imagepicker;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore.Images.Media;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sankuai.xmpp.R;

class BucketCursorAdapter extends CursorAdapter {
    final ImageBucketFragment bucketFragment;

    public BucketCursorAdapter(ImageBucketFragment bucketFragment, Context context, Cursor c) {
        // false turns off auto-requery, so the cursor changes only when a new one is swapped in.
        super(context, c, false);
        this.bucketFragment = bucketFragment;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.chat_image_bucket_item, null);
        BucketViewHolder holder = new BucketViewHolder();
        holder.imageView = (ImageView) view.findViewById(R.id.chat_image_bucket_image_view);
        holder.nameView = (TextView) view.findViewById(R.id.chat_image_bucket_name);
        holder.countView = (TextView) view.findViewById(R.id.chat_image_bucket_count);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        BucketViewHolder holder = (BucketViewHolder) view.getTag();
        // The "_id" column is stored as path and is the value sent below as "bucketId".
        holder.path = cursor.getString(cursor.getColumnIndex("_id"));
        // The background colour is replaced at once by the loading drawable, and the count is
        // cleared until loadBucket fills it.
        holder.imageView.setImageResource(R.color.bucket_image_bg);
        holder.nameView.setText(cursor.getString(cursor.getColumnIndex(Media.BUCKET_DISPLAY_NAME)));
        holder.countView.setText(null);
        holder.imageView.setImageResource(R.drawable.image_loading);
        // A view can be rebound while the load for its previous row is still running; cancel(true)
        // keeps that result from landing in this row.
        if (holder.loadTask != null) {
            holder.loadTask.cancel(true);
        }
        Bundle args = new Bundle();
        args.putString("bucketId", holder.path);
        this.bucketFragment.loadBucket(cursor.getPosition(), args, holder);
    }
}

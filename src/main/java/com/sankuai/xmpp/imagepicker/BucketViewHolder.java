/*
 * Holds the child views of one bucket row, the bucket id in path, and the task currently loading
 * into it.
 */
package com.sankuai.xmpp.imagepicker;

import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.TextView;

final class BucketViewHolder {
    TextView countView;
    AsyncTask loadTask;
    ImageView imageView;
    TextView nameView;

    String path;
}

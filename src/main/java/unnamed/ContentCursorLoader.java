/*
 * Queries a content URI through the support CursorLoader, using the given projection, selection,
 * arguments and sort order. Only the stop hook differs from the superclass.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.CursorLoader;

public class ContentCursorLoader extends CursorLoader {

    public ContentCursorLoader(Context context, Uri uri, String[] projection, String selection,
                               String[] selectionArgs, String sortOrder) {
        super(context, uri, projection, selection, selectionArgs, sortOrder);
    }

    // Loading is deliberately left running when the loader is stopped.
    @Override
    protected void onStopLoading() {
    }
}

/*
 * Callbacks from a grid cell: a tap on the image and a change of its check box, each reporting the
 * position, id and uri.
 */
package com.sankuai.xmpp.imagepicker;

import android.net.Uri;
import android.view.View;
import android.widget.CompoundButton;

public interface ImageGridListener {
    void onItemClick(View view, int position, long id, Uri uri);

    void onItemCheckedChanged(CompoundButton view, int position, long id, Uri uri, boolean checked);
}

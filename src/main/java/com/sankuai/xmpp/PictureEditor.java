/*
 * Contract for picture-editing helpers: bind a view, supply a bitmap, read the edited result,
 * reset, or restore the original.
 */
package com.sankuai.xmpp;

import android.graphics.Bitmap;
import android.view.View;

interface PictureEditor {

    void bindView(View view);

    void setBitmap(Bitmap bitmap);

    void onDrawStart();

    void onDrawEnd();

    Bitmap getResultBitmap();

    void reset();

    boolean restoreOriginal();
}

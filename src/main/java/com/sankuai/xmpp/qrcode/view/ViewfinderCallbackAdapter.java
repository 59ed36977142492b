/*
 * Relays each possible result point reported by the ZXing decoder to the `ViewfinderView`. The
 * view stores the point and draws it as a dot on its next frame.
 */
package com.sankuai.xmpp.qrcode.view;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;


public final class ViewfinderCallbackAdapter implements ResultPointCallback {

    private final ViewfinderView viewfinderView;

    public ViewfinderCallbackAdapter(ViewfinderView viewfinderView) {
        this.viewfinderView = viewfinderView;
    }


    @Override
    public void foundPossibleResultPoint(ResultPoint possibleResultPoint) {
        viewfinderView.addPossibleResultPoint(possibleResultPoint);
    }
}

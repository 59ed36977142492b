package com.sankuai.xmpp.qrcode.view;

import unnamed.ScanPoint;
import unnamed.ScanPointCallback;

/**
 * Passes each point the scanner reports to the viewfinder, which draws it on its next pass.
 */
public final class ViewfinderCallbackAdapter implements ScanPointCallback {

    private final ViewfinderView viewfinderView;

    public ViewfinderCallbackAdapter(ViewfinderView viewfinderView) {
        this.viewfinderView = viewfinderView;
    }


    @Override
    public void onPointFound(ScanPoint possibleResultPoint) {
        viewfinderView.addPossibleResultPoint(possibleResultPoint);
    }
}

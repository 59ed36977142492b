package com.meituan.android.common.locate.locator;

import android.content.Context;
import android.location.LocationManager;

import com.meituan.android.common.locate.reporter.LocationInfoReporter;

/**
 * Google's network location service, reached through the system's network provider.
 */
public class GoogleLocator extends SystemLocator {

    public GoogleLocator(LocationInfoReporter reporter, Context context) {
        super((LocationManager) context.getSystemService(Context.LOCATION_SERVICE), reporter,
                LocationManager.NETWORK_PROVIDER);
    }

    @Override
    protected int onStart() {
        super.onStart();
        return 3;
    }
}

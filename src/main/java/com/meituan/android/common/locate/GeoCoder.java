/*
 * Contract for turning an Android Location into an AddressResult.
 */
package com.meituan.android.common.locate;

import android.location.Location;

public interface GeoCoder {
    AddressResult getAddress(Location location);
}

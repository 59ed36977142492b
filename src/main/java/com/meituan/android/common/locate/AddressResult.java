package com.meituan.android.common.locate;

/**
 * The address a GeoCoder resolved for a location, as kept by LocationAddressCache.
 */
public class AddressResult {
}

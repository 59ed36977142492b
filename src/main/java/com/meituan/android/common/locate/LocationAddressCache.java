/*
 * Memoizes address results so that later fixes close to an earlier one reuse its AddressResult.
 * Both putAddress and getAddress wrap the Location in a SimpleLocation and scan the shared static
 * list using that class's tolerant equals. The list sets the order of matching, and the map holds
 * the result for each stored key. Nothing here ever removes an entry.
 */
package com.meituan.android.common.locate;

import android.location.Location;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LocationAddressCache {

    private static LocationAddressCache mInstance = null;

    private static ArrayList<SimpleLocation> mLocationsList = new ArrayList<SimpleLocation>();
    private static Map<SimpleLocation, AddressResult> mLocationsMap = new HashMap<SimpleLocation, AddressResult>();

    private LocationAddressCache() {

    }

    public static LocationAddressCache getInstance() {
        if (mInstance == null) {
            mInstance = new LocationAddressCache();
        }
        return mInstance;
    }

    public void putAddress(Location location, AddressResult result) {
        SimpleLocation loc = new SimpleLocation(location);

        if (mLocationsList != null && !mLocationsList.isEmpty()) {
            // skip locations that are already cached
            for (SimpleLocation simpleLocation : mLocationsList) {
                if (loc.equals(simpleLocation)) {
                    // A near-duplicate keeps the result cached first, and the new result is
                    // dropped.
                    return;
                }
            }
            mLocationsList.add(loc);
            mLocationsMap.put(loc, result);
        } else {
            mLocationsList.add(loc);
            mLocationsMap.put(loc, result);
        }
    }

    public AddressResult getAddress(Location location) {
        AddressResult result = null;
        SimpleLocation loc = new SimpleLocation(location);
        for (SimpleLocation simpleLocation : mLocationsList) {
            if (loc.equals(simpleLocation)) {
                // The lookup uses the stored key rather than loc because SimpleLocation does not
                // override hashCode, so the HashMap only finds the exact instance it was given.
                result = mLocationsMap.get(simpleLocation);
                return result;
            }
        }

        return result;
    }
}

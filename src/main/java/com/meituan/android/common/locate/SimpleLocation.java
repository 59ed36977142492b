/*
 * Reduces a Location to latitude, longitude and accuracy, with a tolerant equals that
 * LocationAddressCache uses to match nearby fixes. Coordinates match when they are less than
 * 0.0001 apart, and accuracies match when they are less than 10 apart.
 */
package com.meituan.android.common.locate;

import android.location.Location;

import com.meituan.android.common.locate.util.LogUtils;

class SimpleLocation {
    private final double latitude;
    private final double longitude;
    private final float accuracy;

    public SimpleLocation(Location location) {
        // A null input becomes all zeros, so it equals any fix near 0,0 whose accuracy is under
        // 10.
        if (location == null) {
            LogUtils.d("LocationAddressCache SimpleLoc location is null!");
            latitude = 0;
            longitude = 0;
            accuracy = 0;
        } else {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            accuracy = location.getAccuracy();
        }
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getAccuracy() {
        return accuracy;
    }

    @Override
    public boolean equals(Object o) {
        boolean equal = false;
        if (o instanceof SimpleLocation) {
            SimpleLocation other = (SimpleLocation) o;
            // For example, latitudes 39.90001 and 39.90008 differ by 0.00007 and match, but
            // accuracies 30 and 45 differ by 15 and do not. The match is not transitive, so the
            // cache's scan order decides which entry wins.
            equal = isApproximatelyEqual(latitude, other.getLatitude())
                    && isApproximatelyEqual(longitude, other.getLongitude())
                    && isApproximatelyEqual(accuracy, other.getAccuracy());
        }
        return equal;
    }

    private boolean isApproximatelyEqual(double first, double second) {
        // The comparison is strict, so values exactly 0.0001 apart do not match.
        if (Math.abs(first - second) < 0.0001) {
            return true;
        } else {
            return false;
        }
    }

    private boolean isApproximatelyEqual(float first, float second) {
        // Accuracy uses a much wider tolerance than the coordinates: two values under 10 apart
        // count as the same.
        if (Math.abs(first - second) < 10) {
            return true;
        } else {
            return false;
        }
    }
}

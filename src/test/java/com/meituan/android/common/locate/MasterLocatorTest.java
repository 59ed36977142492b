package com.meituan.android.common.locate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.content.Loader;

import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A location loader made the way DxApplication makes its locator gets the fix that the locators
 * report.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MasterLocatorTest {

    @Test
    public void loaderDeliversTheFixTheGpsLocatorFinds() {
        Context context = RuntimeEnvironment.getApplication();
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        MasterLocator masterLocator = new MasterLocatorFactoryImpl().createMasterLocator(context, new DefaultHttpClient());
        Loader<Location> loader = new LocationLoaderFactoryImpl(masterLocator)
                .createLocationLoader(context, LocationLoaderFactory.LoadStrategy.instant);
        final Location[] delivered = new Location[1];
        loader.registerListener(0, new Loader.OnLoadCompleteListener<Location>() {
            @Override
            public void onLoadComplete(Loader<Location> l, Location data) {
                delivered[0] = data;
            }
        });
        loader.startLoading();

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        fix.setAccuracy(8f);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(delivered[0]);
        // the first locator's fix: the GPS one, or Baidu's in GCJ-02 (some metres off)
        assertEquals(39.9, delivered[0].getLatitude(), 0.01);
        assertEquals(116.4, delivered[0].getLongitude(), 0.01);
        loader.stopLoading();
    }
}

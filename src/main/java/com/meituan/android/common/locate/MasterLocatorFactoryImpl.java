/*
 * Builds a MasterLocatorImpl and registers four sources on it: system GPS, a Gears network
 * locator, Baidu and Google. It also starts the reporter's periodic alarm before returning the
 * master.
 */
package com.meituan.android.common.locate;

import android.content.Context;
import android.location.LocationManager;

import com.meituan.android.common.locate.locator.BaiduLocator;
import com.meituan.android.common.locate.locator.GearsLocator;
import com.meituan.android.common.locate.locator.GoogleLocator;
import com.meituan.android.common.locate.locator.SystemLocator;
import com.meituan.android.common.locate.reporter.LocationInfoReporter;

import org.apache.http.client.HttpClient;

public class MasterLocatorFactoryImpl implements MasterLocatorFactory {

    @Override
    public MasterLocator createMasterLocator(Context context, HttpClient httpClient) {
        // The two-argument form passes a null gear map key through to the Gears locator.
        return createMasterLocator(context, httpClient, null);
    }

    public MasterLocator createMasterLocator(Context context, HttpClient httpClient, String gearMapKey) {
        // The master, the GPS locator, the Baidu locator and the Google locator all share this one
        // reporter, while the Gears locator receives the HttpClient directly instead.
        LocationInfoReporter reporter = new LocationInfoReporter(context, httpClient);
        MasterLocatorImpl master = new MasterLocatorImpl(context, reporter);
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        SystemLocator gpsLocator = new SystemLocator(locationManager, reporter, LocationManager.GPS_PROVIDER);
        GearsLocator netLocator = new GearsLocator(context, httpClient, "bynet", gearMapKey);

        BaiduLocator baiduLocator = new BaiduLocator(reporter, context);
        GoogleLocator googleLocator = new GoogleLocator(reporter, context);

        master.addLocator(gpsLocator);
        master.addLocator(netLocator);
        master.addLocator(baiduLocator);
        master.addLocator(googleLocator);

        // The alarm is started on every call, after all four locators have been added.
        LocationInfoReporter.startReportAlarm(context);

        return master;
    }
}

package com.meituan.android.common.locate.locator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.meituan.android.common.locate.Locator;
import com.sankuai.xmpp.Device;

import org.apache.http.HttpVersion;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHttpResponse;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowScanResult;

import java.util.Collections;

/**
 * The network locator: the Wi-Fi that the device sees goes to the locate service, whose answer
 * becomes the fix; an answer without coordinates gives none.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GearsLocatorTest {

    @Test
    public void wifiSeenBecomesTheLocateServicesFix() throws Exception {
        Device.standIn();
        Context context = RuntimeEnvironment.getApplication();
        // The device sees the access point of the research centre.
        ScanResult ap = ShadowScanResult.newInstance("corp", "02:00:00:00:10:02", "[WPA2]", -50, 2412);
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setScanResults(Collections.singletonList(ap));
        GearsLocator locator = new GearsLocator(context, new DefaultHttpClient(), "bynet", null);
        final Location[] fix = new Location[1];
        locator.setListener(new Locator.LocationListener() {
            @Override
            public void onLocationGot(Location location) {
                fix[0] = location;
            }
        });
        locator.start();
        Device.waitFor("the network fix", () -> fix[0] != null);
        locator.stop();

        assertEquals(GearsLocator.GEARS_PROVIDER, fix[0].getProvider());
        assertEquals(39.9835, fix[0].getLatitude(), 1e-6);
        assertEquals(116.3162, fix[0].getLongitude(), 1e-6);
        assertTrue(fix[0].getExtras().getString("address").contains("海淀区"));
    }

    @Test
    public void answerWithoutCoordinatesIsNoFix() throws Exception {
        GearsLocator locator = new GearsLocator(RuntimeEnvironment.getApplication(), new DefaultHttpClient(), "bynet", null);
        BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
        response.setEntity(new StringEntity("{\"data\":{}}", "UTF-8"));
        assertNull(locator.handleResponse(response));
    }
}

package com.meituan.android.common.locate.locator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.location.Location;

import org.apache.http.HttpVersion;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHttpResponse;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The network locator turns the location server's answer into a fix.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GearsLocatorTest {

    private static BasicHttpResponse response(String body) throws Exception {
        BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
        response.setEntity(new StringEntity(body, "UTF-8"));
        return response;
    }

    @Test
    public void serverAnswerBecomesGearsFixAndBadAnswerNone() throws Exception {
        GearsLocator locator = new GearsLocator(RuntimeEnvironment.getApplication(), new DefaultHttpClient(), "bynet", null);

        Location fix = locator.handleResponse(response("{\"access_token\":\"t\",\"data\":{\"locationID\":\"L1\","
                + "\"coords\":{\"lat\":39.9,\"lng\":116.4,\"accuracy\":35.7},"
                + "\"address\":{\"province\":\"P\",\"city\":\"C\",\"district\":\"D\",\"detail\":\"X\"}}}"));

        assertEquals(GearsLocator.GEARS_PROVIDER, fix.getProvider());
        assertEquals(39.9, fix.getLatitude(), 1e-9);
        assertEquals(116.4, fix.getLongitude(), 1e-9);
        assertEquals(35f, fix.getAccuracy(), 0f);
        assertEquals("L1", fix.getExtras().getString("locationID"));
        assertTrue(fix.getExtras().getString("address").contains("city: C"));

        assertNull(locator.handleResponse(response("{\"data\":{}}")));
    }
}

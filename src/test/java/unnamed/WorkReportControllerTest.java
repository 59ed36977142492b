package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.google.inject.Injector;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.HashSet;

import roboguice.RoboGuice;

import com.sankuai.xmpp.NetworkTypeNameShadow;

/**
 * A daily report is sent to the report server (a local one here) and then comes back in the
 * report list, through the app's report controller and its buses.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NetworkTypeNameShadow.class)
public class WorkReportControllerTest {
    private HttpServer server;

    public static class Results {
        SaveReportResult saved;
        ReportListResult listed;

        @Subscribe
        public void onSaved(SaveReportResult result) {
            saved = result;
        }

        @Subscribe
        public void onListed(ReportListResult result) {
            listed = result;
        }
    }

    private static HttpHandler answer(final String json) {
        return new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                byte[] body = json.getBytes("UTF-8");
                exchange.getResponseHeaders().add("Content-Type", "application/json");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        };
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void writtenReportIsListed() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/report/addDayReport", answer("{\"rescode\":0,\"data\":{\"rid\":\"55\"}}"));
        server.createContext("/report/getReportsByCondition", answer("{\"rescode\":0,\"data\":{\"lastRId\":55,"
                + "\"reports\":[{\"rid\":55,\"type\":1,\"work\":\"wrote the tests\",\"plan\":\"ship\",\"uid\":1001}]}}"));
        server.start();
        final String base = "http://127.0.0.1:" + server.getAddress().getPort();
        Field config = ApiEnvironment.class.getDeclaredField("config");
        config.setAccessible(true);
        config.set(null, new DevApiConfig() {
            @Override
            public String getApiBaseUrl() {
                return base;
            }
        });

        Application app = RuntimeEnvironment.getApplication();
        // the injector DxApplication set up, its DxContext inited, as the app runs
        Injector injector = RoboGuice.getInjector(app);
        injector.getInstance(WorkReportController.class);
        Results results = new Results();
        injector.getInstance(MainThreadEventBus.class).register(results);
        AsyncEventBus backgroundBus = injector.getInstance(AsyncEventBus.class);

        SaveReportRequest report = new SaveReportRequest();
        report.type = ReportType.DAY;
        report.work = "wrote the tests";
        report.plan = "ship";
        report.date = System.currentTimeMillis();
        backgroundBus.post(report);
        long deadline = System.currentTimeMillis() + 10000;
        while (results.saved == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(ResultStatus.SUCCESS, results.saved.status);
        assertEquals("55", results.saved.reportId);

        backgroundBus.post(new ReportsQueryRequest(1, 0, 0, 0, new HashSet<Long>()));
        while (results.listed == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(0, results.listed.rescode);
        assertEquals(1, results.listed.reports.size());
        assertEquals("wrote the tests", results.listed.reports.get(0).work);
    }
}

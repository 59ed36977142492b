package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.sankuai.xmpp.DxContext;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A conference room found and booked, and a booking cancelled, as the screens ask for them: a
 * request event on the background bus, ConferenceRoomService calling the room HTTP API (a server
 * on 127.0.0.1 started here) and the result event on the UI bus.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConferenceRoomJobsTest {
    private HttpServer server;
    private final Map<String, JSONObject> requests = new HashMap<String, JSONObject>();
    private Authenticator savedConfig;

    /** The API settings of this run: everything on this machine's test server. */
    static class LocalApi extends Authenticator {
        final String base;

        LocalApi(String base) {
            this.base = base;
        }

        @Override
        public String getApiBaseUrl() {
            return base;
        }

        @Override
        public String getSecureApiBaseUrl() {
            return base;
        }

        @Override
        public String getPluginBaseUrl() {
            return base;
        }

        @Override
        public String getEnvironment() {
            return "develop";
        }
    }

    /** Collects the results the service posts on the UI bus. */
    public static class Screen {
        final List<Object> results = new ArrayList<Object>();

        @Subscribe
        public void onRoomList(RoomListRequest result) {
            results.add(result);
        }

        @Subscribe
        public void onOrder(CancelRequest result) {
            results.add(result);
        }

        @Subscribe
        public void onCancel(BookResponse result) {
            results.add(result);
        }
    }

    @Before
    public void startApiServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        answer("/application/api/v2/conference/room/find",
                "{\"rescode\":0,\"data\":{\"code\":200,\"borrowResult\":{\"hasFreeRoom\":1,\"freeRoomList\":["
                        + "{\"roomId\":\"301\",\"roomName\":\"Lotus\",\"areaName\":\"3F\",\"capacity\":8,\"equip\":1,"
                        + "\"freePeriodList\":[{\"startTime\":1700000000000,\"endTime\":1700003600000}]}]}}}");
        answer("/application/api/v2/conference/room/book", "{\"rescode\":0,\"data\":{\"code\":200}}");
        answer("/application/api/v2/conference/room/cancelBookEntry",
                "{\"rescode\":0,\"data\":{\"code\":200,\"message\":\"cancelled\"}}");
        server.start();
        Field config = ApiEnvironment.class.getDeclaredField("config");
        config.setAccessible(true);
        savedConfig = (Authenticator) config.get(null);
        config.set(null, new LocalApi("http://127.0.0.1:" + server.getAddress().getPort()));
    }

    @After
    public void stopApiServer() throws Exception {
        Field config = ApiEnvironment.class.getDeclaredField("config");
        config.setAccessible(true);
        config.set(null, savedConfig);
        server.stop(0);
    }

    @Test
    public void roomIsFoundBookedAndItsBookingCancelled() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        new DxContext().init(context);
        MainThreadEventBus uiBus = new MainThreadEventBus();
        AsyncEventBus backgroundBus = new AsyncEventBus();
        new ConferenceRoomService(context, uiBus, backgroundBus, null);
        Screen screen = new Screen();
        uiBus.register(screen);

        BookingSlot find = new BookingSlot();
        find.roomId = "1001@corp";
        find.roomName = "B1";
        find.date = new Date(1700000000000L);
        backgroundBus.post(find);
        RoomListRequest found = (RoomListRequest) waitForResult(screen, 1);
        assertEquals(ResultStatus.SUCCESS, found.status);
        assertEquals(1, found.rooms.size());
        assertEquals("Lotus", found.rooms.get(0).roomName);
        assertEquals(1700003600000L, found.rooms.get(0).freeTimeList.get(0).endTime);
        assertEquals("B1", requests.get("/application/api/v2/conference/room/find").getString("buildingId"));

        EntryRecord order = new EntryRecord();
        order.roomId = "1001@corp";
        order.title = found.rooms.get(0).roomId;
        order.userName = "Weekly sync";
        order.startTime = 1700000000000L;
        order.endTime = 1700003600000L;
        backgroundBus.post(order);
        CancelRequest booked = (CancelRequest) waitForResult(screen, 2);
        assertEquals(ResultStatus.SUCCESS, booked.status);
        JSONObject bookBody = requests.get("/application/api/v2/conference/room/book");
        assertEquals("301", bookBody.getString("roomId"));
        assertEquals("1001", bookBody.getString("userId"));

        backgroundBus.post(new BookEvent("1001", 55L, BookEventType.CANCELBOOKENTRY));
        BookResponse cancelled = (BookResponse) waitForResult(screen, 3);
        assertEquals(0, cancelled.rescode);
        assertEquals(200, cancelled.code);
        assertEquals(55L, cancelled.entryId);
        assertEquals(BookEventType.CANCELBOOKENTRY, cancelled.event);
        assertEquals(55L, requests.get("/application/api/v2/conference/room/cancelBookEntry").getLong("entryId"));
    }

    private void answer(final String path, final String body) {
        server.createContext(path, (HttpExchange exchange) -> {
            try {
                requests.put(path, new JSONObject(read(exchange.getRequestBody())));
            } catch (Exception e) {
                requests.put(path, null);
            }
            byte[] bytes = body.getBytes("UTF-8");
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        });
    }

    /** Runs the main looper until the screen holds count results, for at most 10 s. */
    private static Object waitForResult(Screen screen, int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (screen.results.size() < count && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("no answer within 10 s", screen.results.size() >= count);
        Object result = screen.results.get(count - 1);
        assertNotNull(result);
        return result;
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }
}

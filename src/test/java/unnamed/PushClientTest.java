package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.time.Duration;

/**
 * The push client as the push service runs it: it registers over HTTP, connects to the push server
 * that the registration names, reports a notification that arrives and connects again when the
 * link drops. Both servers run on
 * 127.0.0.1 in this test; the dx.push.server setting points the client at them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushClientTest {
    private HttpServer registrar;
    private ServerSocket pushServer;
    private PushClient client;

    @Before
    public void setUp() throws Exception {
        pushServer = new ServerSocket(0, 4, InetAddress.getByName("127.0.0.1"));
        pushServer.setSoTimeout(10000);
        registrar = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 4);
        registrar.createContext("/register/v1", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = ("{\"token\":\"t1\",\"server\":{\"host\":\"127.0.0.1\",\"port\":\""
                        + pushServer.getLocalPort() + "\"}}").getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        registrar.start();
        System.setProperty("dx.push.server", "127.0.0.1:" + registrar.getAddress().getPort());
    }

    @After
    public void tearDown() throws Exception {
        if (client != null) {
            client.stop();
        }
        System.setProperty("dx.push.server", "127.0.0.1:5223");
        registrar.stop(0);
        pushServer.close();
    }

    @Test
    public void registersConnectsReportsAndReconnects() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The device is on Wi-Fi.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        Shadows.shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(wifi);
        client = PushClient.getInstance(context);
        client.start();

        Socket socket = pushServer.accept();
        socket.setSoTimeout(10000);
        ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(socket.getInputStream()));
        assertEquals("mtmp", in.readObject());
        assertNotNull(in.readObject());

        NotificationMessage message = new NotificationMessage();
        message.setPacketId("p1");
        message.setPushId("s1");
        message.setFrom("server");
        message.setTo(context.getPackageName());
        message.setContent("hello");
        ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(socket.getOutputStream()));
        out.writeObject(message);
        out.flush();

        ReportMessage report = (ReportMessage) in.readObject();
        assertEquals("p1", report.getPacketId());
        assertEquals("s1", report.getPushId());
        assertEquals(ReportMessage.STATUS_RECEIVED, report.getStatus());

        // the same notification again is a duplicate
        out.writeObject(message);
        out.flush();
        assertEquals(ReportMessage.STATUS_DUPLICATE, ((ReportMessage) in.readObject()).getStatus());

        // a link that the server drops is made again after the retry delay
        socket.close();
        pushServer.setSoTimeout(1000);
        Socket again = null;
        for (int i = 0; again == null && i < 10; i++) {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(6));
            try {
                again = pushServer.accept();
            } catch (SocketTimeoutException e) {
                // not yet
            }
        }
        assertNotNull(again);
        again.setSoTimeout(10000);
        in = new ObjectInputStream(new BufferedInputStream(again.getInputStream()));
        assertEquals("mtmp", in.readObject());
        again.close();
    }
}

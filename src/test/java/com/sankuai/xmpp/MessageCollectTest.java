package com.sankuai.xmpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListAdapter;

import com.google.inject.Injector;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import roboguice.RoboGuice;
import unnamed.ApiEnvironment;
import unnamed.AsyncEventBus;
import unnamed.Authenticator;
import unnamed.ChatSession;
import unnamed.ChatType;
import unnamed.CollectMessageEvent;
import unnamed.CollectResultEvent;
import unnamed.MainThreadEventBus;
import unnamed.ResultStatus;
import unnamed.Subscribe;

/**
 * Collecting a message: the chat's collect request, posted on the background bus as the message
 * screen does, is saved at the API server (one on this machine), stored locally, and shows in the
 * collected-message list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ProviderFirstApplication.class, shadows = NetworkTypeNameShadow.class)
public class MessageCollectTest {
    private static final long PEER = 2002L;

    private HttpServer server;
    private Authenticator savedConfig;
    private final List<String> savedBodies = new ArrayList<String>();

    static class LocalApi extends Authenticator {
        final String base;

        LocalApi(String base) {
            this.base = base;
        }

        @Override public String getApiBaseUrl() { return base; }
        @Override public String getSecureApiBaseUrl() { return base; }
        @Override public String getPluginBaseUrl() { return base; }
        @Override public String getEnvironment() { return "develop"; }
    }

    public static class ChatScreen {
        final List<CollectResultEvent> results = new ArrayList<CollectResultEvent>();

        @Subscribe
        public void onCollected(CollectResultEvent event) {
            results.add(event);
        }
    }

    @Before
    public void startApiServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/mtinfo/api/v1/note/save", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                InputStream in = exchange.getRequestBody();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    body.write(buf, 0, n);
                }
                synchronized (savedBodies) {
                    savedBodies.add(body.toString("UTF-8"));
                }
                byte[] answer = "{\"rescode\":0,\"data\":{\"id\":\"note-1\"}}".getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(200, answer.length);
                OutputStream out = exchange.getResponseBody();
                out.write(answer);
                out.close();
            }
        });
        server.start();
        savedConfig = ApiEnvironment.getConfig();
        ReflectionHelpers.setStaticField(ApiEnvironment.class, "config",
                new LocalApi("http://127.0.0.1:" + server.getAddress().getPort()));
    }

    @After
    public void stopApiServer() {
        ReflectionHelpers.setStaticField(ApiEnvironment.class, "config", savedConfig);
        server.stop(0);
    }

    @Test
    public void collectedTextMessageIsSavedAndListed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Injector injector = RoboGuice.getInjector(app);
        CollectMessageActivity activity = Robolectric.buildActivity(CollectMessageActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment list = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(list instanceof MessageCollectFragment);
        ListAdapter adapter = ((MessageCollectFragment) list).getListAdapter();
        assertEquals(0, adapter.getCount());

        ChatScreen chat = new ChatScreen();
        injector.getInstance(MainThreadEventBus.class).register(chat);
        CollectMessageEvent event = new CollectMessageEvent();
        event.message = new ChatSession(PEER, PEER, 0L, ChatType.chat, (short) 1);
        event.extra = "meet at the north gate";
        event.type = 1;
        event.messageId = "uuid-7";
        injector.getInstance(AsyncEventBus.class).post(event);

        long end = System.currentTimeMillis() + 10000;
        while ((chat.results.isEmpty() || adapter.getCount() == 0) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, chat.results.size());
        assertEquals(ResultStatus.SUCCESS, chat.results.get(0).status);
        assertEquals("uuid-7", chat.results.get(0).messageId);
        assertEquals(1, savedBodies.size());
        assertTrue(savedBodies.get(0), savedBodies.get(0).contains("meet at the north gate"));

        // the stored note and the list's footer
        assertEquals(2, adapter.getCount());
        MessageCollectItem item = (MessageCollectItem) adapter.getItem(0);
        assertEquals("note-1", item.collectId);
        assertEquals("meet at the north gate", item.content);
        assertEquals(PEER, item.sender);
    }
}

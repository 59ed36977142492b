package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A chat file downloaded through the IM client's download manager from a server on this machine;
 * the finished download reaches the app listener with code 14, its url and local path.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileDownloadTest {
    private HttpServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
        }
        System.setProperty("dx.im.server", "127.0.0.1:5222");
    }

    @Test
    public void fileIsDownloadedAndReported() throws Exception {
        final byte[] content = new byte[50 * 1024];
        for (int i = 0; i < content.length; i++) {
            content[i] = (byte) (i % 251);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/xs/file/report.pdf", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                exchange.sendResponseHeaders(200, content.length);
                OutputStream out = exchange.getResponseBody();
                out.write(content);
                out.close();
            }
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/xs/file/report.pdf";

        Application app = RuntimeEnvironment.getApplication();
        // the develop environment, pointed at this machine: no login server lookups
        app.getSharedPreferences("dx_im_sdk", Context.MODE_PRIVATE).edit().putString("env_type", "ENV_DEVELOP").commit();
        System.setProperty("dx.im.server", "127.0.0.1:8400");
        final CountDownLatch done = new CountDownLatch(1);
        final Object[] result = new Object[3];
        ImListener listener = (ImListener) Proxy.newProxyInstance(ImListener.class.getClassLoader(),
                new Class<?>[] {ImListener.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        if (method.getName().equals("onTextPair")) {
                            System.arraycopy(args, 0, result, 0, 3);
                            done.countDown();
                        }
                        return null;
                    }
                });
        ImManager2 im = new ImManager2(new LoginManager2((short) 1, 1, app), app.getFilesDir().getPath(), listener);

        File target = new File(app.getFilesDir(), "im/report.pdf");
        DownloadInfo info = new DownloadInfo();
        info.fileName = target.getPath();
        im.sendFile(url, "report.pdf", info, false);

        assertTrue("download finished in time", done.await(10, TimeUnit.SECONDS));
        assertEquals(14, result[0]);
        assertEquals(url, result[1]);
        assertEquals(target.getPath(), result[2]);
        assertArrayEquals(content, Files.readAllBytes(target.toPath()));
    }
}

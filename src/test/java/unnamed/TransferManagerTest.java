package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.meituan.rhino.sdk.TransferContext;
import com.meituan.rhino.sdk.TransferService;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A file uploaded to the transfer server and downloaded back through the transfer service, with
 * TransferManager keeping the finished download in its database.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TransferManagerTest {
    private HttpServer server;
    private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();

    @Before
    public void setUp() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = URLDecoder.decode(exchange.getRequestURI().getRawQuery().substring("path=".length()), "UTF-8");
                byte[] answer;
                if (exchange.getRequestURI().getPath().equals("/upload")) {
                    InputStream in = exchange.getRequestBody();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        body.write(buf, 0, n);
                    }
                    files.put(path, body.toByteArray());
                    answer = "{\"id\":42,\"opver\":7}".getBytes("UTF-8");
                } else {
                    answer = files.get(path);
                }
                if (answer == null) {
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
                }
                exchange.sendResponseHeaders(200, answer.length);
                OutputStream out = exchange.getResponseBody();
                out.write(answer);
                out.close();
            }
        });
        server.start();
        System.setProperty("rhino.server", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void tearDown() {
        server.stop(0);
        System.clearProperty("rhino.server");
    }

    private static TransferContext awaitState(String serverPath, int type, int state) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            TransferContext tc = TransferService.getInstance().getTransferContext(serverPath);
            if (tc != null && tc.getType() == type && tc.getState() == state) {
                return tc;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("transfer of " + serverPath + " did not reach state " + state);
    }

    @Test
    public void fileIsUploadedAndDownloadedBack() throws Exception {
        TransferManager manager = TransferManager.getInstance();
        byte[] content = new byte[100 * 1024];
        for (int i = 0; i < content.length; i++) {
            content[i] = (byte) (i * 31);
        }
        File local = File.createTempFile("report", ".bin");
        FileOutputStream out = new FileOutputStream(local);
        out.write(content);
        out.close();
        String serverPath = "/group/7/report.bin";

        assertTrue(TransferService.getInstance().upload(serverPath, local.getPath()));
        TransferContext uploaded = awaitState(serverPath, 2, 5);
        assertArrayEquals(content, files.get(serverPath));
        assertEquals(content.length, uploaded.getSize());
        assertEquals(7, uploaded.getOperationId());

        String target = TransferService.getInstance().getDownloadDir() + serverPath;
        assertTrue(TransferService.getInstance().download(serverPath, target));
        awaitState(serverPath, 1, 5);
        assertArrayEquals(content, Files.readAllBytes(new File(target).toPath()));

        // the finished download was stored, and is found again by its server path
        final CountDownLatch loaded = new CountDownLatch(1);
        final TransferContext[] stored = {null};
        long end = System.currentTimeMillis() + 5000;
        while (stored[0] == null || stored[0].getState() != 5) {
            assertTrue(System.currentTimeMillis() < end);
            final CountDownLatch once = new CountDownLatch(1);
            manager.load(serverPath, new Callback2<TransferContext>() {
                @Override
                public void onResult(TransferContext result) {
                    stored[0] = result;
                    once.countDown();
                }
            });
            assertTrue(once.await(5, TimeUnit.SECONDS));
        }
        assertNotNull(stored[0]);
        assertEquals(1, stored[0].getType());
        assertEquals(target, stored[0].getLocalPath());
        assertEquals(content.length, stored[0].getSize());
    }
}

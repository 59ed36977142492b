package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import static org.robolectric.Shadows.shadowOf;

/**
 * An image fetched from a server by ImageLoader lands in its disk cache; a later load of the same
 * URL by a loader with an empty memory cache reads the disk, not the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoaderTest {
    private HttpServer server;
    private final AtomicInteger hits = new AtomicInteger();
    private byte[] png;

    @Before
    public void setUp() throws IOException {
        Bitmap source = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        source.compress(Bitmap.CompressFormat.PNG, 100, out);
        png = out.toByteArray();

        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/avatar.png", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                hits.incrementAndGet();
                exchange.sendResponseHeaders(200, png.length);
                OutputStream body = exchange.getResponseBody();
                body.write(png);
                body.close();
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static void waitFor(boolean[] done) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!done[0] && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("loaded in time", done[0]);
    }

    @Test
    public void imageIsLoadedThroughTheDiskCache() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/avatar.png";

        ImageView view = new ImageView(app);
        final boolean[] done = {false};
        final boolean[] ok = {false};
        ImageLoader.with(app).load(url).into(view, new ImageLoadCallback() {
            @Override
            public void onLoadSuccess() {
                ok[0] = true;
                done[0] = true;
            }

            @Override
            public void onLoadFailed() {
                done[0] = true;
            }
        });
        waitFor(done);
        assertTrue(ok[0]);
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertEquals(4, shown.getWidth());
        assertEquals(3, shown.getHeight());
        assertEquals(1, hits.get());

        // a new loader has an empty memory cache, so only the disk can answer
        final boolean[] loaded = {false};
        final BitmapOrigin[] origin = {null};
        final Bitmap[] bitmap = {null};
        new ImageLoaderBuilder(app).build().load(url).into(new BitmapTarget() {
            @Override
            public void onBitmapLoaded(Bitmap b, BitmapOrigin loadedFrom) {
                bitmap[0] = b;
                origin[0] = loadedFrom;
                loaded[0] = true;
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                loaded[0] = true;
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        });
        waitFor(loaded);
        assertNotNull(bitmap[0]);
        assertEquals(BitmapOrigin.DISK, origin[0]);
        assertEquals(Color.RED, bitmap[0].getPixel(1, 1));
        assertEquals("the server was asked once", 1, hits.get());
    }
}

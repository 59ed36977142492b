package unnamed;

import com.sankuai.xmpp.Device;
import com.sankuai.xmpp.PeerPhone;

import standin.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * An image fetched from the stand-in's file store by ImageLoader lands in its disk cache; a later load of the same
 * URL by a loader with an empty memory cache reads the disk, not the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoaderTest {
    private byte[] png;
    private String url;

    @Before
    public void setUp() throws Exception {
        Bitmap source = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        source.compress(Bitmap.CompressFormat.PNG, 100, out);
        png = out.toByteArray();
        // a picture in the stand-in's file store, put there by the peer's upload
        StandIn standIn = Device.standIn();
        try (PeerPhone peer = new PeerPhone(standIn, 1002L)) {
            url = peer.upload(standIn, "/xs/image/v1/", "avatar.png", png).get("url").getAsString();
        }
    }

    @Test
    public void imageIsLoadedThroughTheDiskCache() throws Exception {
        Application app = RuntimeEnvironment.getApplication();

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
        Device.waitFor("the image loaded", () -> done[0]);
        assertTrue(ok[0]);
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertEquals(4, shown.getWidth());
        assertEquals(3, shown.getHeight());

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
        Device.waitFor("the image loaded from the disk", () -> loaded[0]);
        assertNotNull(bitmap[0]);
        assertEquals(BitmapOrigin.DISK, origin[0]);
        assertEquals(Color.RED, bitmap[0].getPixel(1, 1));
    }
}

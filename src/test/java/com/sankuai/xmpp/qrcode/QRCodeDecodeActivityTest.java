package com.sankuai.xmpp.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sankuai.xmpp.NetworkTypeNameShadow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * Decoding a QR code picture: the decode screen, given the picture, decodes it on its decode
 * thread and, when asked not to validate, hands the code's text back to its caller.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NetworkTypeNameShadow.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QRCodeDecodeActivityTest {
    private static final String TEXT = "https://im.example/qrCodeGroup/joinGroup?gid=1024";

    @Test
    public void qrCodePictureIsDecodedToItsText() throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(TEXT, BarcodeFormat.QR_CODE, 300, 300);
        Bitmap code = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                code.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        Intent intent = new Intent().putExtra(Intent.EXTRA_STREAM, code).putExtra("validate", false);

        QRCodeDecodeActivity activity = Robolectric.buildActivity(QRCodeDecodeActivity.class, intent)
                .setup().get();
        long end = System.currentTimeMillis() + 10000;
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(activity.isFinishing());
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertNotNull(shadow.getResultIntent());
        assertEquals(TEXT, shadow.getResultIntent().getStringExtra("result"));
        activity.getDecoder().quitSynchronously();
    }
}

package com.sankuai.xmpp.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sankuai.xmpp.Device;
import com.sankuai.xmpp.MUChatActivity;
import com.sankuai.xmpp.NetworkTypeNameShadow;
import com.sankuai.xmpp.TextureSizeShadow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import standin.StandIn;
import unnamed.ChatSession;
import unnamed.DiskCache;
import unnamed.MucControllerTest;

/**
 * The QR code job from the start: a colleague's group QR code, shown on another device, is decoded
 * on the decode screen, validated with the server and joined, which opens the group chat; the
 * group's QR code then shows on its show screen. A code that is no group's says so and joins
 * nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {NetworkTypeNameShadow.class, TextureSizeShadow.class}, qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QRCodeDecodeActivityTest {

    /** What another logged-in device of uid asks the stand-in. */
    private static byte[] call(StandIn standIn, long uid, String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(path.startsWith("http") ? path : standIn.baseUrl() + path)
                .openConnection();
        c.setRequestProperty("u", String.valueOf(uid));
        c.setRequestProperty("ck", standIn.state.account(uid).xsid);
        if (json != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    private static JsonObject data(byte[] reply) {
        return JsonParser.parseString(new String(reply, StandardCharsets.UTF_8)).getAsJsonObject()
                .getAsJsonObject("data");
    }

    private static QRCodeDecodeActivity decode(Bitmap picture) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        QRCodeDecodeActivity decoder = Robolectric.buildActivity(QRCodeDecodeActivity.class,
                new Intent(app, QRCodeDecodeActivity.class).putExtra(Intent.EXTRA_STREAM, picture)).setup().get();
        Device.waitFor("the code validated", decoder::isFinishing);
        return decoder;
    }

    private static Bitmap picture(String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        Bitmap code = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                code.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return code;
    }

    @Test
    public void groupCodeIsDecodedJoinedAndShown() throws Exception {
        StandIn standIn = Device.standIn();
        Application app = RuntimeEnvironment.getApplication();
        standIn.state.account(1002).xsid = standIn.state.newSecret();
        long gid = data(call(standIn, 1002, "/ginfo/api/v1/reg", "{\"u\":1002,\"ul\":[1003]}")).get("guid").getAsLong();
        String png = data(call(standIn, 1002, "/mtinfo/api/v1/qrCodeRoom/createQrCode", "{\"guid\":\"" + gid + "\"}"))
                .get("url").getAsString();
        byte[] pngBytes = call(standIn, 1002, png, null);
        Bitmap code = BitmapFactory.decodeByteArray(pngBytes, 0, pngBytes.length);

        // 1001 logs in as the program does at a start with a stored login.
        MucControllerTest.loggedIn(1001);
        shadowOf(app).clearNextStartedActivities();

        decode(code);
        QRCodeJoinGroupActivity join = (QRCodeJoinGroupActivity) Device.next();
        Device.waitFor("the join dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getTitle().toString().contains("李娜、王强"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.waitFor("the join", join::isFinishing);
        assertTrue(standIn.state.groupMembers.get(gid).contains(1001L));
        Intent chat = shadowOf(app).getNextStartedActivity();
        assertEquals(MUChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(gid, ((ChatSession) chat.getSerializableExtra("dxId")).getChatId());

        // Now a member, 1001 shows the group's own QR code: the picture the server serves.
        QRCodeShowAndShareActivity show = Robolectric.buildActivity(QRCodeShowAndShareActivity.class,
                new Intent(app, QRCodeShowAndShareActivity.class).putExtra("gid", gid)).setup().get();
        Device.waitFor("the QR code picture", () -> show.imageUrl != null
                && DiskCache.getInstance().getFile(show.imageUrl) != null
                && DiskCache.getInstance().getFile(show.imageUrl).exists());
        assertTrue(show.imageUrl.startsWith(standIn.baseUrl()));

        // A code that is no group's: the join screen says it has expired and joins nothing.
        int members = standIn.state.groupMembers.get(gid).size();
        decode(picture(standIn.baseUrl() + "/qrCodeGroup/joinGroup?code=none"));
        Device.next();
        AlertDialog expired = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(expired);
        assertEquals("This QR code has expired", shadowOf(expired).getTitle().toString());
        assertEquals(members, standIn.state.groupMembers.get(gid).size());
    }
}

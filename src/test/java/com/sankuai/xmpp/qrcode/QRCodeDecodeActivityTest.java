package com.sankuai.xmpp.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sankuai.xmpp.ChatActivity;
import com.sankuai.xmpp.Device;
import com.sankuai.xmpp.MUChatActivity;
import com.sankuai.xmpp.NetworkTypeNameShadow;
import com.sankuai.xmpp.PeerPhone;
import com.sankuai.xmpp.PhotoGalleryActivity;
import com.sankuai.xmpp.R;
import com.sankuai.xmpp.TextureSizeShadow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import standin.StandIn;
import unnamed.ChatSession;
import unnamed.ImageBody2;
import unnamed.PimImageInfo;

/**
 * The QR code job from the start: a colleague sends the picture of his group's QR code; opened
 * from the chat list, its chat shows the picture, a tap opens it in the photo viewer, which shows
 * it (its more button with it), whose long-press menu offers to read the code (it has one), which
 * decodes the picture file, asks the server and joins the group, opening its chat.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {NetworkTypeNameShadow.class, TextureSizeShadow.class}, qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QRCodeDecodeActivityTest {

    /** What another logged-in device of uid asks the stand-in. */
    private static byte[] call(StandIn standIn, long uid, String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(standIn.baseUrl() + path).openConnection();
        c.setRequestProperty("u", String.valueOf(uid));
        c.setRequestProperty("ck", standIn.state.account(uid).xsid);
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return in.readAllBytes();
        }
    }

    private static JsonObject data(byte[] reply) {
        return JsonParser.parseString(new String(reply, StandardCharsets.UTF_8)).getAsJsonObject()
                .getAsJsonObject("data");
    }

    /** The visible view of a shown dialog (the photo viewer's menu) that shows text. */
    private static View shown(String text) {
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            ArrayList<View> found = new ArrayList<View>();
            d.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (d.isShowing() && !found.isEmpty() && found.get(0).getVisibility() == View.VISIBLE) {
                return found.get(0);
            }
        }
        return null;
    }

    @Test
    public void groupCodePictureFromAColleagueIsReadInThePhotoViewerAndJoined() throws Exception {
        StandIn standIn = Device.standIn();
        Application app = RuntimeEnvironment.getApplication();
        try (PeerPhone wang = new PeerPhone(standIn, 1002L)) {
            long gid = data(call(standIn, 1002, "/ginfo/api/v1/reg", "{\"u\":1002,\"ul\":[1003]}")).get("guid").getAsLong();
            String png = data(call(standIn, 1002, "/mtinfo/api/v1/qrCodeRoom/createQrCode", "{\"guid\":\"" + gid + "\"}"))
                    .get("url").getAsString();
            byte[] code = PeerPhone.download(png);
            String url = wang.upload(standIn, "/xs/image/v1/", "qrcode.png", code).get("url").getAsString();
            PimImageInfo picture = new PimImageInfo();
            picture.thumbnail = url;
            picture.normal = url;
            picture.original = url;
            picture.type = "png";
            picture.token = "";
            picture.originSize = code.length;
            String uuid = wang.send(1001L, 4, picture.marshall());

            Activity main = PeerPhone.startLoggedIn(standIn, 1001L);
            ListView list = (ListView) main.findViewById(android.R.id.list);
            Device.waitFor("the chat listed", () -> list.getAdapter().getCount() > list.getHeaderViewsCount());
            int row = list.getHeaderViewsCount();
            list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getItemIdAtPosition(row));
            ChatActivity chat = (ChatActivity) Device.next();
            Device.waitFor("the picture in the chat", () -> chat.getMessageListFragment().getMessageAdapter().getMessages()
                    .stream().anyMatch(m -> uuid.equals(m.getUuid())
                            && new java.io.File(String.valueOf(((ImageBody2) m.getBody()).thumbnailPath)).isFile()));
            PeerPhone.tap(chat, uuid);
            // the viewer opens on a picture not on the phone yet (as when tapped before the chat's
            // download ends): it downloads the picture itself
            chat.getMessageListFragment().getMessageAdapter().getMessages().stream().filter(m -> uuid.equals(m.getUuid()))
                    .forEach(m -> new java.io.File(((ImageBody2) m.getBody()).thumbnailPath).delete());
            PhotoGalleryActivity viewer = (PhotoGalleryActivity) Device.next();
            Device.waitFor("the picture shown, its more button with it",
                    () -> viewer.findViewById(R.id.fragment_photo_more).getVisibility() == View.VISIBLE);
            viewer.findViewById(R.id.photo_view).performLongClick();
            String read = app.getResources().getStringArray(R.array.photo_message_action)[4];
            Device.waitFor("the menu's read item", () -> shown(read) != null);
            shown(read).performClick();
            QRCodeDecodeActivity decoder = (QRCodeDecodeActivity) Device.next();
            Device.waitFor("the code validated", decoder::isFinishing);
            QRCodeJoinGroupActivity join = (QRCodeJoinGroupActivity) Device.next();
            Device.waitFor("the join dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(shadowOf(dialog).getTitle().toString().contains("李娜、王强"));
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Device.waitFor("the join", join::isFinishing);
            assertTrue(standIn.state.groupMembers.get(gid).contains(1001L));
            MUChatActivity groupChat = (MUChatActivity) Device.next();
            assertEquals(gid, ((ChatSession) groupChat.getIntent().getSerializableExtra("dxId")).getChatId());
        }
    }
}

package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.sankuai.xmpp.ChatActivity;
import com.sankuai.xmpp.Device;
import com.sankuai.xmpp.FileActivity;
import com.sankuai.xmpp.PeerPhone;
import com.sankuai.xmpp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import standin.StandIn;

/**
 * Files from the start: a file that the peer sends shows in the chat; a tap opens the
 * file screen, whose download fetches it from the file store into the receive folder; the
 * downloaded file opens in a viewer of the type that the peer sent.
 */
@RunWith(RobolectricTestRunner.class)
public class FileDownloadTest {

    @Test
    public void receivedFileIsDownloadedFromTheChat() throws Exception {
        byte[] content = new byte[50 * 1024];
        for (int i = 0; i < content.length; i++) {
            content[i] = (byte) (i % 251);
        }
        StandIn standIn = Device.standIn();
        try (PeerPhone peer = new PeerPhone(standIn, 1002L)) {
            PeerPhone.startLoggedIn(standIn, 1001L);
            ChatActivity chat = PeerPhone.openChat(1002L);

            JsonObject stored = peer.upload(standIn, "/xs/file/v1/", "report.pdf", content);
            PimFileInfo file = new PimFileInfo();
            file.id = "f" + stored.get("token").getAsString();
            file.url = stored.get("url").getAsString();
            file.name = "report.pdf";
            file.format = "application/pdf";
            file.size = content.length;
            file.token = stored.get("token").getAsString();
            String uuid = peer.send(1001L, 8, file.marshall());
            Device.waitFor("the file in the chat", () -> PeerPhone.shows(chat, uuid));

            PeerPhone.tap(chat, uuid);
            FileActivity screen = (FileActivity) Device.next();
            screen.findViewById(R.id.download_action).performClick();
            File received = new File(StoragePaths.getReceiveDir(), Math.abs(file.url.hashCode()) + "_report.pdf");
            Device.waitFor("the downloaded file", () -> received.length() == content.length);
            assertArrayEquals(content, Files.readAllBytes(received.toPath()));

            // the downloaded file opens in a viewer of its type
            screen.findViewById(R.id.download_action).performClick();
            android.content.Intent view = org.robolectric.Shadows.shadowOf(screen).getNextStartedActivity();
            assertEquals(android.content.Intent.ACTION_VIEW, view.getAction());
            assertEquals("application/pdf", view.getType());
        }
    }
}

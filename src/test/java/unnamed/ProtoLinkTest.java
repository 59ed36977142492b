package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Packets go through the program's own link: NetEngine's worker and ProtoLink's framing, from a
 * server on 127.0.0.1 that this test runs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ProtoLinkTest {
    private ServerSocket server;
    private ProtoLink link;

    private static class Received implements ProtoCallback {
        final BlockingQueue<Integer> connected = new LinkedBlockingQueue<Integer>();
        final BlockingQueue<byte[]> packets = new LinkedBlockingQueue<byte[]>();
        final BlockingQueue<Integer> errors = new LinkedBlockingQueue<Integer>();

        public void onCode(int linkId) {
            connected.add(linkId);
        }

        public void onProgress(int linkId, int timerId) {
        }

        public void onData(int uri, byte[] data) {
            packets.add(data);
        }

        public void onBytes(byte[] bytes) {
        }

        public void onError(int linkId) {
            errors.add(linkId);
        }
    }

    @After
    public void tearDown() throws Exception {
        if (link != null) {
            link.close();
        }
        if (server != null) {
            server.close();
        }
    }

    @Test
    public void packetsCutAndJoinedOnTheWireArriveWithTheirFields() throws Exception {
        server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        server.setSoTimeout(5000);
        Received cb = new Received();
        link = new ProtoLink(false, cb, false);
        link.connect("127.0.0.1", server.getLocalPort());
        Socket peer = server.accept();
        assertNotNull(cb.connected.poll(5, TimeUnit.SECONDS));

        MessagePacketV1 msg = new MessagePacketV1();
        msg.setAppId((short) 3);
        msg.setMsgUuid("uuid-1");
        msg.setMsgType(1);
        msg.setMsgId(77L);
        msg.setSender(42L);
        msg.setRecver(43L);
        msg.setSendStamp(123456789L);
        msg.setPeerAppId((short) 5);
        msg.setFromName("alice");
        msg.setExtension("{\"k\":1}");
        msg.setPayload(new byte[] {9, 8, 7});
        byte[] first = msg.marshall();
        PimIntByte second = new PimIntByte();
        second.value = -2;
        second.kind = 1;
        byte[] two = second.marshall();

        // The first packet is cut in two writes; its tail and the whole second packet share one.
        OutputStream out = peer.getOutputStream();
        out.write(first, 0, 7);
        out.flush();
        Thread.sleep(200);
        byte[] rest = new byte[first.length - 7 + two.length];
        System.arraycopy(first, 7, rest, 0, first.length - 7);
        System.arraycopy(two, 0, rest, first.length - 7, two.length);
        out.write(rest);
        out.flush();

        MessagePacketV1 got = new MessagePacketV1();
        got.unmarshall(cb.packets.poll(5, TimeUnit.SECONDS));
        assertEquals(26279937, got.getUri());
        assertEquals(3, got.getAppid());
        assertEquals("uuid-1", got.getMsgUuid());
        assertEquals(1, got.getMsgType());
        assertEquals(77L, got.getMsgId());
        assertEquals(42L, got.getSender());
        assertEquals(43L, got.getRecver());
        assertEquals(123456789L, got.getSendStamp());
        assertEquals(5, got.getPeerAppId());
        assertEquals("alice", got.getFromName());
        assertEquals("{\"k\":1}", got.getExtension());
        assertArrayEquals(new byte[] {9, 8, 7}, got.getPayload());

        PimIntByte got2 = new PimIntByte();
        got2.unmarshall(cb.packets.poll(5, TimeUnit.SECONDS));
        assertEquals(-2, got2.value);
        assertEquals(1, got2.kind);

        // What the client sends reaches the peer byte for byte.
        SyncRequest ping = new SyncRequest();
        ping.uid = 42L;
        ping.version = 99L;
        byte[] pingBytes = ping.marshall();
        link.send(pingBytes, 0, pingBytes.length);
        byte[] echoed = new byte[pingBytes.length];
        peer.setSoTimeout(5000);
        int n = 0;
        while (n < echoed.length) {
            n += peer.getInputStream().read(echoed, n, echoed.length - n);
        }
        SyncRequest back = new SyncRequest();
        back.unmarshall(echoed);
        assertEquals(196611, back.getUri());
        assertEquals(42L, back.uid);
        assertEquals(99L, back.version);

        // The peer going away reaches the callback as an error for this link.
        peer.close();
        assertEquals(Integer.valueOf(link.getLinkId()), cb.errors.poll(5, TimeUnit.SECONDS));
        assertTrue(!link.isConnected());
    }
}

package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.HashSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.SecretKeySpec;

/**
 * The IM login, keep-alive and reconnect as the program runs them (LoginManager2, LoginManager,
 * LoginLink, ProtoLink, NetEngine), against a small IM server on 127.0.0.1 that this test runs.
 * The develop environment's server address comes from the dx.im.server setting.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImConnectionTest {
    private static final int URI_EXCHANGE_KEY = 196710;
    private static final int URI_LOGIN_BY_UID = 0x30001;
    private static final int URI_PING = 196611;
    private static final int URI_TIME_SYNC = 0x3000B;
    private static final int URI_SEND_DATA = 0x75300004;
    private static final long SERVER_AHEAD_MS = 3600000L;

    private ServerSocket server;
    private Thread serverThread;
    /** uri of every packet the server received, in order; -1 marks a new connection. */
    private final BlockingQueue<Integer> received = new LinkedBlockingQueue<Integer>();
    private final BlockingQueue<Long> loginUids = new LinkedBlockingQueue<Long>();
    private final BlockingQueue<Socket> sockets = new LinkedBlockingQueue<Socket>();
    private final BlockingQueue<String> events = new LinkedBlockingQueue<String>();
    private volatile boolean answerPings = true;
    private volatile boolean encrypt = false;
    private volatile LoginManager2 client;

    @Before
    public void setUp() throws Exception {
        // The client keeps ports in a short, so the server takes one below 32768.
        for (int port = 20000 + (int) (Math.random() * 10000); server == null; port++) {
            try {
                server = new ServerSocket(port, 4, InetAddress.getByName("127.0.0.1"));
            } catch (IOException e) {
                // taken, try the next
            }
        }
        System.setProperty("dx.im.server", "127.0.0.1:" + server.getLocalPort());
        serverThread = new Thread(new Runnable() {
            @Override
            public void run() {
                serve();
            }
        });
        serverThread.setDaemon(true);
        serverThread.start();
    }

    @After
    public void tearDown() throws Exception {
        // The client is left kicked off and closed, so it tries no reconnect after the test.
        if (client != null) {
            LoginManager manager = manager(client);
            manager.onKick(42L, 0);
            manager.getConnection().close();
        }
        System.setProperty("dx.im.server", "127.0.0.1:5222");
        server.close();
        for (Socket s : sockets) {
            s.close();
        }
    }

    /** Accepts connections one after another and answers key exchange, login and ping. */
    private void serve() {
        try {
            while (true) {
                Socket s = server.accept();
                sockets.add(s);
                received.add(-1);
                DataInputStream in = new DataInputStream(s.getInputStream());
                OutputStream out = s.getOutputStream();
                boolean encrypting = false;
                try {
                    while (true) {
                        int len = in.readInt();
                        byte[] packet = new byte[len];
                        java.nio.ByteBuffer.wrap(packet).putInt(len);
                        in.readFully(packet, 4, len - 4);
                        ProtoPacket p = new ProtoPacket();
                        p.unmarshall(packet);
                        received.add(p.getUri());
                        if (p.getUri() == URI_EXCHANGE_KEY) {
                            PimIntByte res = new PimIntByte();
                            res.value = 0; // exchanged
                            res.kind = (byte) (encrypt ? 1 : 0);
                            out.write(res.marshall());
                            out.flush();
                            if (encrypt && !encrypting) {
                                // The key that the exchange carried under the real server's RSA
                                // key: the link's own session key, taken from the client here.
                                byte[] key = manager(client).getConnection().mLink.getUuidBytes();
                                in = new DataInputStream(new CipherInputStream(s.getInputStream(), rc4(key)));
                                out = new CipherOutputStream(s.getOutputStream(), rc4(key));
                                encrypting = true;
                            }
                        } else if (p.getUri() == URI_LOGIN_BY_UID) {
                            long uid = p.popInt64();
                            loginUids.add(uid);
                            ProtoPacket res = new ProtoPacket(196610);
                            res.pushInt(0);
                            res.pushInt64(uid);
                            res.pushString16("token");
                            res.pushString16("{\"cid\":0}");
                            out.write(res.marshall());
                        } else if (p.getUri() == URI_TIME_SYNC) {
                            // The server's clock runs an hour ahead; it answers a little later so
                            // that the round trip is measurable.
                            long sentAt = p.popInt64();
                            Thread.sleep(20);
                            ProtoPacket res = new ProtoPacket(196620);
                            res.pushInt64(sentAt);
                            res.pushInt64(System.currentTimeMillis() + SERVER_AHEAD_MS);
                            out.write(res.marshall());
                        } else if (p.getUri() == URI_SEND_DATA) {
                            // A data message: answer it under its uuid, then push one back.
                            p.popShort();
                            p.popInt64();
                            ProtoPacket req = new ProtoPacket();
                            req.unmarshall(p.popBytes());
                            req.popInt64();
                            String uuid = req.popString16();
                            ProtoPacket res = new ProtoPacket(0x044D000B);
                            res.pushInt(0);
                            res.pushString16(uuid);
                            res.pushInt64(System.currentTimeMillis());
                            out.write(res.marshall());
                            ProtoPacket push = new ProtoPacket(0x044D0001);
                            push.pushInt(102);
                            push.pushInt64(7L);
                            push.pushBytes("world".getBytes("UTF-8"));
                            out.write(push.marshall());
                        } else if (p.getUri() == URI_PING && answerPings) {
                            SyncRequest ping = new SyncRequest();
                            ping.unmarshall(packet);
                            out.write(ping.marshall());
                        }
                        out.flush();
                    }
                } catch (IOException closed) {
                    // this connection is over; wait for the next
                } catch (InterruptedException stop) {
                    return;
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        } catch (IOException serverClosed) {
            // test over
        }
    }

    private LoginManager2 startClient() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The device is on Wi-Fi.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        Shadows.shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(wifi);
        context.getSharedPreferences("dx_im_sdk", Context.MODE_PRIVATE).edit()
                .putString("env_type", EnvType.ENV_DEVELOP.toString()).commit();
        LoginManager2 im = new LoginManager2((short) 1, 1, context);
        im.addListener(new ConnectionListener() {
            public void onConnected() {
                events.add("connected");
            }

            public void onConnecting() {
            }

            public void onDisconnected() {
                events.add("disconnected");
            }

            public void onLoginRes(int resultCode, long uid, int expire, String token, String nickname) {
                events.add("login " + resultCode + " " + uid);
            }

            public void onLogoff(boolean success) {
            }

            public void onKickoff(long uid, int code) {
            }

            public void onProto(int uri, byte[] body) {
            }

            public void onBoundCorp(long uid, int cid, String cname) {
            }

            public void onUnboundCorp(long uid, int cid, String cname) {
            }

            public void onCidChange(long uid, int cid, int inFront) {
            }
        }, new HashSet<Integer>());
        client = im;
        im.onBound(42L, "cookie", "device");
        return im;
    }

    private static Cipher rc4(byte[] key) throws Exception {
        Cipher c = Cipher.getInstance("RC4");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "RC4"));
        return c;
    }

    private static LoginManager manager(LoginManager2 im) throws Exception {
        Field f = LoginManager2.class.getDeclaredField("client2");
        f.setAccessible(true);
        return (LoginManager) f.get(im);
    }

    /**
     * The workers' delayed tasks run on Robolectric's clock, so it is moved on along with the real
     * one while waiting.
     */
    private void pass(long ms) throws InterruptedException {
        Thread.sleep(ms);
        ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
    }

    private String nextEvent() throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        String e = events.poll();
        while (e == null && System.currentTimeMillis() < end) {
            pass(50);
            e = events.poll();
        }
        assertNotNull("no event in time", e);
        return e;
    }

    private void awaitState(LoginManager2 im, int state) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (im.getState() != state && System.currentTimeMillis() < end) {
            pass(50);
        }
        assertEquals(state, im.getState());
    }

    @Test
    public void logsInAfterKeyExchangeAndKeepsAliveByPing() throws Exception {
        LoginManager2 im = startClient();

        assertEquals("connected", nextEvent());
        assertEquals("login 0 42", nextEvent());
        awaitState(im, 4);
        assertEquals(Integer.valueOf(-1), received.poll(1, TimeUnit.SECONDS));
        assertEquals(Integer.valueOf(URI_EXCHANGE_KEY), received.poll(1, TimeUnit.SECONDS));
        assertEquals(Integer.valueOf(URI_LOGIN_BY_UID), received.poll(1, TimeUnit.SECONDS));
        assertEquals(Long.valueOf(42L), loginUids.poll(1, TimeUnit.SECONDS));

        // Back in front, the app asks a logged-in client for a fast ping; the server's answer is
        // taken as the last ping time.
        LoginManager manager = manager(im);
        long before = System.currentTimeMillis();
        im.reconnectIfNeeded();
        Integer uri;
        do {
            uri = received.poll(5, TimeUnit.SECONDS);
            assertNotNull("no ping reached the server", uri);
        } while (uri != URI_PING);
        long end = System.currentTimeMillis() + 5000;
        while (manager.getLastPingTime() < before && System.currentTimeMillis() < end) {
            pass(50);
        }
        assertTrue(manager.getLastPingTime() >= before);
        assertEquals(0, manager.getConnection().getPingMissCount());
        assertEquals(4, im.getState());
    }

    @Test
    public void reconnectsWhenThePingCheckFindsTheLinkSilent() throws Exception {
        LoginManager2 im = startClient();
        assertEquals("connected", nextEvent());
        assertEquals("login 0 42", nextEvent());
        answerPings = false;

        // Back in front the app tests a logged-in link with a ping; unanswered, it is replaced.
        im.disconnect();

        assertEquals("connected", nextEvent());
        assertEquals("login 0 42", nextEvent());
        awaitState(im, 4);
        assertEquals(2, loginUids.size());
    }

    @Test
    public void logsInOverAnEncryptedLinkWhenTheServerAsksForOne() throws Exception {
        encrypt = true;
        LoginManager2 im = startClient();

        assertEquals("connected", nextEvent());
        assertEquals("login 0 42", nextEvent());
        awaitState(im, 4);
        assertEquals(Long.valueOf(42L), loginUids.poll(1, TimeUnit.SECONDS));
    }

    @Test
    public void sendsADataMessageHearsItsResultAndReceivesTheServersOne() throws Exception {
        LoginManager2 im = startClient();
        assertEquals("connected", nextEvent());
        assertEquals("login 0 42", nextEvent());
        awaitState(im, 4);

        // As SdkManager sets up its session controller and then saves the uid.
        DataSdkCore data = new DataSdkCore(im);
        final BlockingQueue<String> results = new LinkedBlockingQueue<String>();
        final BlockingQueue<DataMessage> incoming = new LinkedBlockingQueue<DataMessage>();
        data.addListener(new DataListener() {
            public void onSendResult(int res, String msgUuid) {
                results.add(res + " " + msgUuid);
            }

            public void onDataReceived(DataMessage msg) {
                incoming.add(msg);
            }

            public void onOfflineDataReceived(java.util.ArrayList<DataMessage> messages) {
            }
        });
        assertEquals(0, data.setUid(42L));
        DataMessage msg = new DataMessage();
        msg.type = 101;
        msg.data = "hello".getBytes("UTF-8");

        assertEquals(0, data.sendMessage(msg));

        String result = null;
        DataMessage pushed = null;
        long end = System.currentTimeMillis() + 10000;
        while ((result == null || pushed == null) && System.currentTimeMillis() < end) {
            pass(50);
            if (result == null) {
                result = results.poll();
            }
            if (pushed == null) {
                pushed = incoming.poll();
            }
        }
        assertNotNull("no send result", result);
        assertTrue(result, result.startsWith("0 "));
        assertNotNull("no data from the server", pushed);
        assertEquals(102, pushed.type);
        assertEquals(7L, pushed.msgId);
        assertEquals("world", new String(pushed.data, "UTF-8"));
    }

    @Test
    public void takesTheServerClockFromTheTimeSyncThatFollowsLogin() throws Exception {
        LoginManager2 im = startClient();
        assertEquals("connected", nextEvent());
        assertEquals("login 0 42", nextEvent());

        long end = System.currentTimeMillis() + 5000;
        long offset = im.lookupCid(0);
        while (Math.abs(offset - SERVER_AHEAD_MS) > 1000 && System.currentTimeMillis() < end) {
            pass(50);
            offset = im.lookupCid(0);
        }
        assertTrue("offset " + offset, Math.abs(offset - SERVER_AHEAD_MS) <= 1000);
    }

    @Test
    public void reconnectsAndLogsInAgainWhenTheServerDropsTheConnection() throws Exception {
        LoginManager2 im = startClient();
        assertEquals("connected", nextEvent());
        assertEquals("login 0 42", nextEvent());

        sockets.take().close();

        assertEquals("disconnected", nextEvent());
        assertEquals("connected", nextEvent());
        assertEquals("login 0 42", nextEvent());
        awaitState(im, 4);
        assertEquals(2, loginUids.size());
    }
}

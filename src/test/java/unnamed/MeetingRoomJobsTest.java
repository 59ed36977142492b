package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.sankuai.xm.meetingsdk.meeting.proto.PVLJoinRes;
import com.sankuai.xm.mnet.MNetSDK;
import com.sankuai.xm.video.VideoSDK;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * A meeting room created over the room HTTP API (a server on 127.0.0.1), then joined through the
 * IM link, and its members and roles listed: MeetingSdkManager, MeetingSDK, MeetingMgr,
 * RoomTaskMgr and CreateRoomTask as SdkManager joins them. The IM link and the native media
 * engine are stood in for by a recording LoginManager2 and shadows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = {MeetingRoomJobsTest.ShadowMNetSDK.class, MeetingRoomJobsTest.ShadowVideoSDK.class},
        instrumentedPackages = {"com.sankuai.xm.mnet", "com.sankuai.xm.video"})
public class MeetingRoomJobsTest {
    private HttpServer server;
    private final List<String> createBodies = new ArrayList<String>();

    /** The media engine answers every session join at once, as a media server would. */
    @Implements(MNetSDK.class)
    public static class ShadowMNetSDK {
        @RealObject
        MNetSDK real;

        @Implementation
        protected void init() {
        }

        @Implementation
        protected void joinSession(String addrs, String token, short channelNum, int sessionType,
                                   long sessionId, byte loginDeviceType) {
            real.onJoinSession(0, sessionType, loginDeviceType);
        }
    }

    @Implements(VideoSDK.class)
    public static class ShadowVideoSDK {
        @Implementation
        protected void __constructor__(int videoWidth, int videoHeight) {
        }
    }

    /** The IM link: records what is sent and hands packets to the listeners of their uri. */
    static class RecordingLink extends LoginManager2 {
        final List<byte[]> sent = new ArrayList<byte[]>();
        final Map<ConnectionListener, HashSet<Integer>> listeners = new HashMap<ConnectionListener, HashSet<Integer>>();

        RecordingLink(Context context) {
            super((short) 1, 1, context);
        }

        @Override
        public synchronized void addListener(ConnectionListener listener, HashSet<Integer> uris) {
            listeners.put(listener, uris);
        }

        @Override
        public synchronized void sendProto(byte[] body) {
            sent.add(body);
        }

        void deliver(int uri, byte[] payload) {
            for (Map.Entry<ConnectionListener, HashSet<Integer>> e : new HashMap<ConnectionListener, HashSet<Integer>>(listeners).entrySet()) {
                if (e.getValue() != null && e.getValue().contains(uri)) {
                    e.getKey().onProto(uri, payload);
                }
            }
        }
    }

    @Before
    public void startRoomServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/reich/vlinfocrt.php", (HttpExchange exchange) -> {
            createBodies.add(read(exchange.getRequestBody()));
            byte[] answer = "{\"rescode\":0,\"data\":{\"vlid\":4242}}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, answer.length);
            OutputStream out = exchange.getResponseBody();
            out.write(answer);
            out.close();
        });
        server.start();
        System.setProperty("dx.meeting.api", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stopRoomServer() {
        System.setProperty("dx.meeting.api", "http://127.0.0.1:8080");
        LoginSession.getInstance().reset();
        server.stop(0);
    }

    @Test
    public void roomIsCreatedJoinedAndItsMembersListed() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        onWifi(context);
        LoginSession.getInstance().setUid(1001L);
        LoginSession.getInstance().setCorpId(7);
        RecordingLink link = new RecordingLink(context);
        MeetingSdkManager manager = MeetingSdkManager.getInstance(context);
        manager.init(link);

        final int[] created = {-1, -1};
        manager.setCreateRoomListener(new CountListener() {
            @Override
            public void onCountChanged(int code, int roomId) {
                created[0] = code;
                created[1] = roomId;
            }
        });
        manager.createRoom("Weekly sync", "Weekly sync", RoomType.FREE, RoomLockMode.FREE, RoomStyle.MEETING, "");
        waitFor(() -> created[1] != -1);
        assertEquals(0, created[0]);
        assertEquals(4242, created[1]);
        assertTrue(createBodies.get(0).contains("\"n\":\"Weekly sync\""));

        final int[] joined = {-1, -1};
        manager.setJoinListener(new ProgressListener() {
            @Override
            public void onProgress(int code, int vlid, long uid) {
            }

            @Override
            public void onDone(int code, int sid) {
                joined[0] = code;
                joined[1] = sid;
            }
        });
        manager.joinMeeting(4242, "");
        assertEquals(1, link.sent.size());

        PVLJoinRes res = new PVLJoinRes();
        res.resCode = 0;
        res.vlid = 4242;
        res.sid = 77;
        res.mp_tcpip = 0x0100007f;
        res.mp_udpip = 0x0100007f;
        res.mp_port = 9000;
        res.key = "k";
        res.members.put(1001L, (short) 1);
        res.members.put(1002L, (short) 2);
        res.members.put(1003L, (short) 0);
        link.deliver(72089604, res.marshall());
        waitFor(() -> joined[0] != -1);

        assertEquals(0, joined[0]);
        assertTrue(manager.isJoinedMeeting());
        ArrayList<RoomMemberEntry> members = manager.getMemberRoleList();
        assertEquals(3, members.size());
        Map<Long, RoomRole> roles = new HashMap<Long, RoomRole>();
        for (RoomMemberEntry member : members) {
            roles.put(member.uid, member.role);
        }
        assertEquals(RoomRole.HOST, roles.get(1001L));
        assertEquals(RoomRole.VIP, roles.get(1002L));
        assertEquals(RoomRole.AUDIENCE, roles.get(1003L));
    }

    @Test
    public void refusedJoinIsReportedAndLeavesNoMembers() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        onWifi(context);
        LoginSession.getInstance().setUid(1001L);
        RecordingLink link = new RecordingLink(context);
        MeetingSdkManager manager = MeetingSdkManager.getInstance(context);
        manager.init(link);
        final int[] joined = {-1, 0};
        manager.setJoinListener(new ProgressListener() {
            @Override
            public void onProgress(int code, int vlid, long uid) {
            }

            @Override
            public void onDone(int code, int sid) {
                joined[0] = code;
                joined[1] = sid;
            }
        });
        manager.joinMeeting(4243, "wrong");

        PVLJoinRes res = new PVLJoinRes();
        res.resCode = 7;
        res.vlid = 4243;
        res.key = "";
        res.members.put(1002L, (short) 1);
        link.deliver(72089604, res.marshall());
        waitFor(() -> joined[0] != -1);

        assertEquals(7, joined[0]);
        assertEquals(-1, joined[1]);
        assertTrue(!manager.isJoinedMeeting());
        assertTrue(manager.getMemberRoleList().isEmpty());
    }

    /** The device is on Wi-Fi, as NetworkMonitor reads it. */
    private static void onWifi(Context context) {
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
    }

    interface Condition {
        boolean met();
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    private static void waitFor(Condition condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.met() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }
}

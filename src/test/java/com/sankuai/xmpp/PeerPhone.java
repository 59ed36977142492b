package com.sankuai.xmpp;

import android.content.Intent;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import standin.StandIn;
import unnamed.MessagePacketV1;
import unnamed.PimTextInfo;
import unnamed.ProtoPacket;
import unnamed.SendDataProto;

/**
 * The other side of a chat: a second account's phone on the stand-in's IM link, speaking the
 * client's own packets (log in by uid and session id, send a text, take what arrives).
 */
public final class PeerPhone implements AutoCloseable {
    public final long uid;
    private final Socket socket;
    private final OutputStream out;
    final BlockingQueue<byte[]> received = new LinkedBlockingQueue<byte[]>();

    /** Logs uid in on a link of its own, with a session id that the stand-in issued. */
    public PeerPhone(StandIn standIn, long uid) throws Exception {
        this.uid = uid;
        if (standIn.state.account(uid).xsid == null) {
            standIn.state.account(uid).xsid = standIn.state.newSecret();
        }
        socket = new Socket("127.0.0.1", standIn.im.port());
        out = socket.getOutputStream();
        Thread reader = new Thread(this::readAll, "peer-" + uid);
        reader.setDaemon(true);
        reader.start();
        ProtoPacket login = new ProtoPacket(0x30001);
        login.setAppId((short) 1); // the client's app id (LoginSession's port), as LoginLink sends it
        login.pushInt64(uid);
        login.pushShort((short) 1);
        login.pushInt(1006007);
        login.pushString16(standIn.state.account(uid).xsid);
        login.pushString16("peer-device");
        login.pushString16("android");
        login.pushShort((short) 1);
        login.pushString16("peer");
        login.pushString16("{}");
        write(login.marshall());
        ProtoPacket res = next(196610);
        if (res.popInt() != 0) {
            throw new IllegalStateException("peer login refused");
        }
    }

    /**
     * Logs uid in on this device as the program finds a stored login at its start (the login
     * screen stores it so): the launcher opens, DxService logs in, and the IM link comes up.
     */
    public static android.app.Activity startLoggedIn(StandIn standIn, long uid) throws Exception {
        standIn.state.account(uid).xsid = standIn.state.newSecret();
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        new com.sankuai.xmpp.account.AccountHelper(app).saveAccount(standIn.state.account(uid).phone, uid,
                standIn.state.account(uid).xsid);
        DxContext.getInstance().init(app);
        // what DxApplication.onCreate does at a start with the stored login
        app.startService(new Intent(app, DxService.class).setAction(DxService.ACTION_LOGIN).setPackage(app.getPackageName()));
        android.app.Activity main = Device.launch();
        Device.waitFor("the IM login of " + uid, () -> standIn.im.online(uid));
        return main;
    }

    /**
     * Logs the start's client off its IM link, as a device that is switched off: the client stays in
     * the JVM after its test, and a later test's login of uid kicks it, whose kick clears the
     * LoginSession that every client in the JVM shares (the later client's sends then find uid 0).
     */
    public static void logOff(StandIn standIn, long uid) throws Exception {
        unnamed.LoginSDK link = roboguice.RoboGuice.getInjector(org.robolectric.RuntimeEnvironment.getApplication())
                .getInstance(unnamed.SdkManager.class).getLoginSdk();
        link.connect(); // LoginSDK.connect only sends the logoff
        Device.waitFor("the logoff of " + uid, () -> link.getState() == 8 && !standIn.im.online(uid));
    }

    /** Opens the one-to-one chat with peer, as the chat list opens it. */
    public static ChatActivity openChat(long peer) {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ChatActivity.class);
        intent.putExtra("dxId", new unnamed.ChatSession(peer, peer, 0, unnamed.ChatType.chat, (short) 1));
        ChatActivity chat = org.robolectric.Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        Device.run();
        return chat;
    }

    /** Long-presses the bubble of the message with uuid in the chat, as a finger does. */
    public static void longPress(ChatActivity chat, String uuid) {
        bubble(chat, uuid).performLongClick();
        Device.run();
    }

    /** Whether the chat shows the message with uuid. */
    public static boolean shows(AbstractChatActivity chat, String uuid) {
        for (unnamed.ChatMessage m : chat.getMessageListFragment().getMessageAdapter().getMessages()) {
            if (uuid.equals(m.getUuid())) {
                return true;
            }
        }
        return false;
    }

    /** Taps the bubble of the message with uuid in the chat. */
    public static void tap(ChatActivity chat, String uuid) {
        bubble(chat, uuid).performClick();
        Device.run();
    }

    /** The bubble (the message's own view, not the avatar) of the message with uuid. */
    public static android.view.View bubble(ChatActivity chat, String uuid) {
        android.view.ViewGroup list = (android.view.ViewGroup) chat.getMessageListFragment().getView();
        MessageListAdapter adapter = chat.getMessageListFragment().getMessageAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            android.view.View row = adapter.getView(i, null, list);
            if (row.getTag() instanceof unnamed.ChatMessage && uuid.equals(((unnamed.ChatMessage) row.getTag()).getUuid())) {
                android.view.View avatar = ((com.sankuai.xm.chatkit.msg.view.BaseChatMsgView) row).getAvatarView();
                return longClickable(row, avatar);
            }
        }
        throw new AssertionError("no bubble of " + uuid);
    }

    private static android.view.View longClickable(android.view.View v, android.view.View but) {
        if (v != but && v.isLongClickable() && !(v instanceof com.sankuai.xm.chatkit.msg.view.BaseChatMsgView)) {
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.view.View found = longClickable(((android.view.ViewGroup) v).getChildAt(i), but);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens the plugin panel and taps the cell that shows text. */
    public static void tapPlugin(android.app.Activity chat, String text) {
        chat.findViewById(R.id.open_plugins).performClick();
        Device.run();
        java.util.ArrayList<android.view.View> found = new java.util.ArrayList<android.view.View>();
        chat.getWindow().getDecorView().findViewsWithText(found, text, android.view.View.FIND_VIEWS_WITH_TEXT);
        if (found.isEmpty()) {
            throw new AssertionError("no plugin " + text);
        }
        android.view.View cell = found.get(0);
        while (!(cell.getParent() instanceof android.widget.AdapterView)) {
            cell = (android.view.View) cell.getParent();
        }
        android.widget.AdapterView<?> grid = (android.widget.AdapterView<?>) cell.getParent();
        grid.performItemClick(cell, grid.getPositionForView(cell), 0);
        Device.run();
    }

    /** Sends text to peer as the client does: a MessagePacketV1 in a SendDataProto of service 401. */
    public String sendText(long to, String text) throws Exception {
        PimTextInfo body = new PimTextInfo();
        body.text = text;
        body.fontName = "";
        return send(to, 1, body.marshall());
    }

    /** Sends a message of type msgType with its payload (a marshalled Pim*Info) to peer. */
    public String send(long to, int msgType, byte[] payload) throws Exception {
        MessagePacketV1 m = new MessagePacketV1();
        String uuid = UUID.randomUUID().toString();
        m.setMsgUuid(uuid);
        m.setMsgType(msgType);
        m.setSender(uid);
        m.setRecver(to);
        m.setSendStamp(System.currentTimeMillis());
        m.setPeerAppId((short) 1);
        m.setFromName("");
        m.setExtension("");
        m.setPayload(payload);
        sendIn(401, m.marshall());
        return uuid;
    }

    /** Sends text to the group gid as the client does: a GroupChatMsgPacket in a SendDataProto of service 401. */
    public String sendGroupText(long gid, String text) throws Exception {
        PimTextInfo body = new PimTextInfo();
        body.text = text;
        body.fontName = "";
        unnamed.GroupChatMsgPacket m = new unnamed.GroupChatMsgPacket();
        String uuid = UUID.randomUUID().toString();
        m.setMsgUuid(uuid);
        m.setMsgType(1);
        m.setSender(uid);
        m.setRecver(gid);
        m.setSendStamp(System.currentTimeMillis());
        m.setFromName("");
        m.setGroupName("");
        m.setExtension("");
        m.setPayload(body.marshall());
        sendIn(401, m.marshall());
        return uuid;
    }

    /** Sends packet in the 0x75300004 wrapper (SendDataProto) of service svid, as the client does. */
    public void sendIn(int svid, byte[] packet) throws Exception {
        SendDataProto wrapper = new SendDataProto();
        wrapper.appId = (short) svid;
        wrapper.uid = uid;
        wrapper.payload = packet;
        write(wrapper.marshall());
    }

    /** Uploads data as the client's upload tasks do (POST the bytes to path, e.g. /xs/file/v1/); the reply's data. */
    public com.google.gson.JsonObject upload(StandIn standIn, String path, String name, byte[] data) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(standIn.baseUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("u", String.valueOf(uid));
        c.setRequestProperty("ck", standIn.state.account(uid).xsid);
        c.setRequestProperty("name", name);
        c.getOutputStream().write(data);
        String reply = new String(c.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        return com.google.gson.JsonParser.parseString(reply).getAsJsonObject().getAsJsonObject("data");
    }

    /** GETs a URL that the stand-in handed out. */
    public static byte[] download(String url) throws Exception {
        return new java.net.URL(url).openStream().readAllBytes();
    }

    /**
     * The next packet of uri that arrived, read past its header; the device runs meanwhile, as its
     * main thread does on its own (a send may wait on it).
     */
    public ProtoPacket next(int uri) throws InterruptedException {
        ProtoPacket[] got = {null};
        Device.waitFor("packet " + uri + " at " + uid, () -> {
            for (byte[] frame; got[0] == null && (frame = received.poll()) != null; ) {
                if (ByteBuffer.wrap(frame).getInt(4) == uri) {
                    got[0] = new ProtoPacket();
                    got[0].unmarshall(frame);
                }
            }
            return got[0] != null;
        });
        return got[0];
    }

    /** The next chat message that reached this phone. */
    public MessagePacketV1 nextMessage() throws InterruptedException {
        MessagePacketV1 m = new MessagePacketV1();
        m.unmarshall(next(26279937).getBuffer().array());
        return m;
    }

    private synchronized void write(byte[] frame) throws Exception {
        out.write(frame);
        out.flush();
    }

    private void readAll() {
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            while (true) {
                int len = in.readInt();
                byte[] frame = new byte[len];
                ByteBuffer.wrap(frame).putInt(len);
                in.readFully(frame, 4, len - 4);
                received.add(frame);
            }
        } catch (Exception closed) {
            // the link is gone
        }
    }

    @Override
    public void close() throws Exception {
        socket.close();
    }
}

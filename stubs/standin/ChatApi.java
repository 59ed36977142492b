/*
 * Stand-in (not the real service) for the IM server's chat relay and the chat HTTP APIs:
 * one-to-one and group messages relayed to the receivers' links (the sender's app id in the header)
 * with both acknowledgements, kept for the offline calls (chat list, offline/1v1, offline/group)
 * while a receiver is away, a push notification for a receiver whose link is down, recalls (the
 * message leaves the store, the receivers get the notice), read marks, removal of chats and
 * messages, the file store behind the picture, voice, video and file uploads, notes (collected
 * messages), the person search, the user settings (conf) that the message helper keeps, and the
 * function and mobile settings from the seed.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.GroupChatMsgPacket;
import unnamed.MessagePacketV1;
import unnamed.ProtoPacket;

class ChatApi {
    static final int CHAT = 26279937;
    static final int CHAT_RES = 26279938;
    static final int GROUP = 26279939;
    static final int GROUP_RES = 26279940;
    static final int GROUP_ACK = 26279957;
    static final int CHAT_ACK = 26279958;
    static final int SYNC_READ = 26279960;
    /** A recall (DeletedNotify / RemovedNotify) and its answer to the sender (PimCancelMsgRes / PimCancelGroupMsgRes). */
    static final int RECALL = 26280237;
    static final int RECALL_RES = 26280238;
    static final int GROUP_RECALL = 26280239;
    static final int GROUP_RECALL_RES = 26280240;
    static final int TEXT = 26279945;
    static final int OFFLINE_RES = 13238283;
    static final int CHAT_LIST_RES = 13238285;
    static final int NOT_LOGGED_IN = 20;
    /** The file store refuses for good (the client does not retry): here, an empty upload. */
    static final int REFUSED = 1000;

    /** One relayed message: its frame as the receivers get it. */
    static final class Message {
        long id;
        String uuid;
        boolean group;
        long sender;
        /** The peer or the group. */
        long to;
        long cts;
        byte[] frame;
        /** The receivers that have not yet taken it. */
        final Set<Long> pending = ConcurrentHashMap.newKeySet();

        /** The chat's id as uid sees it. */
        long chatOf(long uid) {
            return group || sender != uid ? (group ? to : sender) : to;
        }
    }

    /** An upload, served at its URL. */
    static final class Upload {
        String type;
        byte[] data;
    }

    private final StandIn standIn;
    private final List<Message> messages = new CopyOnWriteArrayList<Message>();
    /** The recall notices, kept for the offline calls of the receivers that were away. */
    private final List<Message> recalls = new CopyOnWriteArrayList<Message>();
    /** The chats each user removed from the chat list, with the time of the removal. */
    private final Map<Long, Map<Long, Long>> removed = new ConcurrentHashMap<Long, Map<Long, Long>>();
    /** Each user's last read marks (a PimSyncRead frame). */
    private final Map<Long, byte[]> reads = new ConcurrentHashMap<Long, byte[]>();
    private final Map<Long, Upload> uploads = new ConcurrentHashMap<Long, Upload>();
    /** Each user's notes, oldest first. */
    private final Map<Long, List<JsonObject>> notes = new ConcurrentHashMap<Long, List<JsonObject>>();
    /** Each user's settings: k1 -> k2 -> value, and their version. */
    private final Map<Long, Map<String, Map<String, String>>> confs =
            new ConcurrentHashMap<Long, Map<String, Map<String, String>>>();
    private final Map<Long, Long> confVersions = new ConcurrentHashMap<Long, Long>();

    ChatApi(StandIn standIn) {
        this.standIn = standIn;
        standIn.im.on(CHAT, (from, p, svid) -> relay(from, p, false));
        standIn.im.on(GROUP, (from, p, svid) -> relay(from, p, true));
        standIn.im.on(CHAT_ACK, (from, p, svid) -> taken(from, p));
        standIn.im.on(GROUP_ACK, (from, p, svid) -> taken(from, p));
        standIn.im.on(SYNC_READ, (from, p, svid) -> read(from, p));
        standIn.im.on(RECALL, (from, p, svid) -> recall(from, p, false));
        standIn.im.on(GROUP_RECALL, (from, p, svid) -> recall(from, p, true));
        String chat = "/msg/api/chat/v1/";
        standIn.http.route(chat + "chatlist", this::chatList);
        standIn.http.route(chat + "offline/1v1", r -> offline(r, false));
        standIn.http.route(chat + "offline/group", r -> offline(r, true));
        // the data channel's offline messages: nothing in the jobs sends data messages
        standIn.http.route("/msg/api/data/v1/offline/", r -> standIn.caller(r) == null
                ? Reply.rescode(NOT_LOGGED_IN, "not logged in") : page(new JsonArray()));
        standIn.http.route(chat + "history/byid", this::history);
        standIn.http.route(chat + "history/bytime", this::history);
        standIn.http.route(chat + "remove/chatlist", this::removeChat);
        standIn.http.route(chat + "remove/message", this::removeMessage);
        standIn.http.route("/read/api/v1/chats", this::readMarks);
        standIn.http.route("/xs/image/v1/", r -> upload(r, "image"));
        standIn.http.route("/xs/audio/v1/", r -> upload(r, "audio"));
        standIn.http.route("/xs/minivideo/v1/", r -> upload(r, "video"));
        standIn.http.route("/xs/file/v1/", r -> upload(r, "file"));
        standIn.http.route("/xs/get/", this::download);
        standIn.http.route("/mtinfo/api/v1/note/save", this::saveNote);
        standIn.http.route("/mtinfo/api/v1/note/get", this::getNotes);
        standIn.http.route("/mtinfo/api/v1/note/delete", this::deleteNote);
        standIn.http.route("/search/api/v3/person/get", this::search);
        standIn.http.route("/uinfo/api/v1/conf/get", this::getConf);
        standIn.http.route("/uinfo/api/v1/conf/set", this::setConf);
        standIn.http.route("/uinfo/api/v1/conf/sets", this::setConfs);
        standIn.http.route("/upgrade/function/setting/get", r -> settings(r, "functionSettings"));
        standIn.http.route("/mtinfo/api/v1/setting/get", r -> settings(r, "mobileSettings"));
    }

    /** The function settings ({version, setting: [{key, value}]}) or the mobile settings, from the seed. */
    private Reply settings(Request r, String which) {
        if (standIn.caller(r) == null) {
            return Reply.rescode(NOT_LOGGED_IN, "not logged in");
        }
        return Reply.ok(standIn.state.seed.getAsJsonObject(which));
    }

    // ---- the IM link

    private void relay(Link from, ProtoPacket p, boolean group) {
        byte[] in = p.getBuffer().array();
        MessagePacketV1 one = null;
        GroupChatMsgPacket many = null;
        String uuid;
        long sender;
        long to;
        if (group) {
            many = new GroupChatMsgPacket();
            many.unmarshall(in);
            uuid = many.getMsgUuid();
            sender = many.getSender();
            to = many.getRecver();
        } else {
            one = new MessagePacketV1();
            one.unmarshall(in);
            uuid = one.getMsgUuid();
            sender = one.getSender();
            to = one.getRecver();
        }
        if (from.uid == 0 || sender != from.uid) {
            StandIn.log("im message from " + sender + " on the link of " + from.uid + " dropped");
            return;
        }
        Set<Long> receivers = new java.util.HashSet<Long>();
        if (group) {
            Set<Long> members = standIn.state.groupMembers.get(to);
            if (members == null || !members.contains(sender)) {
                ack(from, group, uuid, 0, 0, 1);
                return;
            }
            receivers.addAll(members);
            receivers.remove(sender);
        } else {
            if (standIn.state.account(to) == null) {
                ack(from, group, uuid, 0, 0, 1);
                return;
            }
            receivers.add(to);
        }
        Message m = byUuid(uuid);
        boolean fresh = m == null;
        if (fresh) {
            // a resend of a message already taken keeps its id and is not relayed again
            m = new Message();
            m.id = standIn.state.newId();
            m.uuid = uuid;
            m.group = group;
            m.sender = sender;
            m.to = to;
            m.cts = System.currentTimeMillis();
            if (group) {
                many.setMsgId(m.id);
                many.setAppId(from.appId);
                m.frame = many.marshall();
            } else {
                one.setMsgId(m.id);
                one.setAppId(from.appId);
                m.frame = one.marshall();
            }
            m.pending.addAll(receivers);
            messages.add(m);
            Map<Long, Long> gone = removed.get(sender);
            if (gone != null) {
                gone.remove(m.chatOf(sender));
            }
        }
        ack(from, group, uuid, m.id, m.cts, 0);
        if (!fresh) {
            return;
        }
        for (long uid : receivers) {
            Map<Long, Long> gone = removed.get(uid);
            if (gone != null) {
                gone.remove(m.chatOf(uid));
            }
            if (!deliver(uid, m.frame)) {
                standIn.offline(uid, notification(m, group ? many.getGroupName() : one.getFromName(),
                        group ? many.getPayload() : one.getPayload(), group ? many.getMsgType() : one.getMsgType()));
            }
        }
    }

    private void ack(Link to, boolean group, String uuid, long id, long cts, int rescode) {
        ProtoPacket res = new ProtoPacket(group ? GROUP_RES : CHAT_RES);
        res.pushString16(uuid);
        res.pushInt64(id);
        res.pushInt64(cts);
        res.pushInt(rescode);
        res.pushByte((byte) 1);
        to.send(res);
    }

    /** The receiver's acknowledgement {byte dt, i64 uid, i64[] ids}: those messages are taken. */
    private void taken(Link from, ProtoPacket p) {
        p.popByte();
        p.popInt64();
        for (long id : p.popInt64Array()) {
            for (Message m : messages) {
                if (m.id == id) {
                    m.pending.remove(from.uid);
                }
            }
        }
    }

    private void read(Link from, ProtoPacket p) {
        if (from.uid != 0) {
            reads.put(from.uid, p.getBuffer().array().clone());
        }
    }

    /**
     * The sender recalls its message: the message leaves the store, the sender gets its answer
     * (rescode 0, or 1 for a message that is not its own), and the receivers get the notice with
     * the sender's name, or at their offline sync.
     */
    private void recall(Link from, ProtoPacket p, boolean group) {
        byte[] in = p.getBuffer().array();
        ProtoPacket notice = group ? new unnamed.RemovedNotify() : new unnamed.DeletedNotify();
        notice.unmarshall(in);
        String uuid = group ? ((unnamed.RemovedNotify) notice).getMsgUuid() : ((unnamed.DeletedNotify) notice).getMsgUuid();
        Message m = byUuid(uuid);
        boolean own = m != null && m.group == group && from.uid != 0 && m.sender == from.uid;
        ProtoPacket res = new ProtoPacket(group ? GROUP_RECALL_RES : RECALL_RES);
        res.pushString16(uuid);
        res.pushInt64(own ? m.id : 0);
        res.pushInt64(System.currentTimeMillis());
        res.pushInt(own ? 0 : 1);
        res.pushByte((byte) 1);
        from.send(res);
        if (!own) {
            return;
        }
        messages.remove(m);
        // the notice as the receivers get it: {uuid, id, stamp, sender, receiver, (peer app id |),
        // sender's name, (group name |) extension, device type, session id}
        ProtoPacket out = new ProtoPacket(group ? GROUP_RECALL : RECALL);
        out.setAppId(from.appId);
        out.pushString16(uuid);
        out.pushInt64(m.id);
        out.pushInt64(m.cts);
        out.pushInt64(m.sender);
        out.pushInt64(m.to);
        Account sender = standIn.state.account(m.sender);
        if (group) {
            out.pushString16(sender.name);
            out.pushString16(((unnamed.RemovedNotify) notice).getGroupName());
            out.pushString16(((unnamed.RemovedNotify) notice).getExtension());
        } else {
            out.pushShort(((unnamed.DeletedNotify) notice).getPeerAppId());
            out.pushString16(sender.name);
            out.pushString16(((unnamed.DeletedNotify) notice).getExtension());
        }
        out.pushByte((byte) 1);
        out.pushString16("");
        Message n = new Message();
        n.id = standIn.state.newId();
        n.uuid = uuid;
        n.group = group;
        n.sender = m.sender;
        n.to = m.to;
        n.cts = System.currentTimeMillis();
        n.frame = out.marshall();
        Set<Long> receivers = new java.util.HashSet<Long>(group
                ? standIn.state.groupMembers.getOrDefault(m.to, Set.of()) : Set.of(m.to));
        receivers.remove(m.sender);
        for (long uid : receivers) {
            if (!deliver(uid, n.frame)) {
                n.pending.add(uid);
            }
        }
        if (!n.pending.isEmpty()) {
            recalls.add(n);
        }
    }

    private JsonObject notification(Message m, String name, byte[] payload, int type) {
        JsonObject o = new JsonObject();
        Account sender = standIn.state.account(m.sender);
        String title = m.group ? name : sender != null ? sender.name : name;
        if (title != null && !title.isEmpty()) {
            o.addProperty("msgTitle", title);
        }
        String text = "[" + type + "]";
        ProtoPacket body = new ProtoPacket();
        body.unmarshall(payload);
        if (body.getUri() == TEXT) {
            text = body.popString16();
        }
        o.addProperty("message", m.group && sender != null ? sender.name + ": " + text : text);
        o.addProperty("type", type);
        o.addProperty("sourceType", 1);
        o.addProperty("msgCategory", m.group ? 5 : 4);
        o.addProperty("peerUid", m.group ? m.to : m.sender);
        return o;
    }

    private Message byUuid(String uuid) {
        for (Message m : messages) {
            if (m.uuid.equals(uuid)) {
                return m;
            }
        }
        return null;
    }

    /** Writes the frame to uid's links; false when uid has none. */
    private boolean deliver(long uid, byte[] frame) {
        boolean sent = false;
        for (Link l : standIn.im.links(uid)) {
            sent |= l.send(frame);
        }
        return sent;
    }

    // ---- offline sync

    /** The newest message of each of the caller's chats that it has not removed. */
    private Reply chatList(Request r) {
        Account a = standIn.caller(r);
        if (a == null) {
            return Reply.rescode(NOT_LOGGED_IN, "not logged in");
        }
        Map<Long, Message> last = new LinkedHashMap<Long, Message>();
        Map<Long, Long> gone = removed.getOrDefault(a.uid, new ConcurrentHashMap<Long, Long>());
        for (Message m : messages) {
            if (involves(m, a.uid) && !gone.containsKey(m.chatOf(a.uid))) {
                last.put(m.chatOf(a.uid) * 2 + (m.group ? 1 : 0), m);
            }
        }
        JsonArray res = new JsonArray();
        if (!last.isEmpty()) {
            byte[][] chats = new byte[last.size()][];
            int i = 0;
            for (Message m : last.values()) {
                chats[i++] = m.frame;
            }
            res.add(Base64.getEncoder().encodeToString(pulled(CHAT_LIST_RES, a.uid, chats)));
        }
        return page(res);
    }

    /** The messages that the caller has not yet taken, one-to-one or group; they count as taken. */
    private Reply offline(Request r, boolean group) {
        Account a = standIn.caller(r);
        if (a == null) {
            return Reply.rescode(NOT_LOGGED_IN, "not logged in");
        }
        List<byte[]> frames = new ArrayList<byte[]>();
        for (Message m : messages) {
            if (m.group == group && m.pending.remove(a.uid)) {
                frames.add(m.frame);
            }
        }
        for (Message m : recalls) {
            if (m.group == group && m.pending.remove(a.uid)) {
                frames.add(m.frame);
            }
        }
        JsonArray res = new JsonArray();
        if (!frames.isEmpty()) {
            res.add(Base64.getEncoder().encodeToString(pulled(OFFLINE_RES, a.uid, frames.toArray(new byte[0][]))));
        }
        return page(res);
    }

    /**
     * {u, lm, id | ts, bs:[{b: peer (g 0) or group (g 1)}]}: up to lm messages of that chat before
     * the message id or the time, oldest first.
     */
    private Reply history(Request r) {
        Account a = standIn.caller(r);
        if (a == null) {
            return Reply.rescode(NOT_LOGGED_IN, "not logged in");
        }
        long before = r.longParam("id", 0);
        long beforeTime = r.longParam("ts", 0);
        long limit = r.longParam("lm", 20);
        List<byte[]> frames = new ArrayList<byte[]>();
        JsonArray bs = r.json().getAsJsonArray("bs");
        for (JsonElement e : bs == null ? new JsonArray() : bs) {
            long chatId = e.getAsJsonObject().get("b").getAsLong();
            boolean group = e.getAsJsonObject().get("g").getAsInt() == 1;
            List<byte[]> chat = new ArrayList<byte[]>();
            for (int i = messages.size() - 1; i >= 0 && chat.size() < limit; i--) {
                Message m = messages.get(i);
                if (m.group == group && involves(m, a.uid) && m.chatOf(a.uid) == chatId
                        && (before <= 0 || m.id < before) && (beforeTime <= 0 || m.cts < beforeTime)) {
                    chat.add(0, m.frame);
                }
            }
            frames.addAll(chat);
        }
        JsonArray res = new JsonArray();
        if (!frames.isEmpty()) {
            res.add(Base64.getEncoder().encodeToString(pulled(OFFLINE_RES, a.uid, frames.toArray(new byte[0][]))));
        }
        return page(res);
    }

    /** PMsgHistoryRes / PMsgChatListRes: {i64 uid, bytes[] msgs, i32 next, i32 rescode, i64 reqId}. */
    private static byte[] pulled(int uri, long uid, byte[][] frames) {
        ProtoPacket p = new ProtoPacket(uri);
        p.pushInt64(uid);
        p.pushBytesArray(frames);
        p.pushInt(0);
        p.pushInt(0);
        p.pushInt64(0);
        return p.marshall();
    }

    private static Reply page(JsonArray res) {
        JsonObject data = new JsonObject();
        data.add("res", res);
        data.addProperty("next", 0);
        return Reply.ok(data);
    }

    private boolean involves(Message m, long uid) {
        if (m.group) {
            Set<Long> members = standIn.state.groupMembers.get(m.to);
            return members != null && members.contains(uid);
        }
        return m.sender == uid || m.to == uid;
    }

    private Reply readMarks(Request r) {
        Account a = standIn.caller(r);
        if (a == null) {
            return Reply.rescode(NOT_LOGGED_IN, "not logged in");
        }
        JsonObject data = new JsonObject();
        byte[] marks = reads.get(a.uid);
        if (marks != null) {
            data.addProperty("sync_data", Base64.getEncoder().encodeToString(marks));
        }
        return Reply.ok(data);
    }

    /** {u, ai, svid, b:{u: chatId, ai}}: the chat leaves the caller's chat list until a new message. */
    private Reply removeChat(Request r) {
        Account a = standIn.caller(r);
        if (a == null) {
            return Reply.rescode(NOT_LOGGED_IN, "not logged in");
        }
        JsonObject b = r.json().getAsJsonObject("b");
        removed.computeIfAbsent(a.uid, k -> new ConcurrentHashMap<Long, Long>())
                .put(b.get("u").getAsLong(), System.currentTimeMillis());
        return Reply.rescode(0, "ok");
    }

    /** {u, ai, svid, id}: the caller's own message is removed from the store. */
    private Reply removeMessage(Request r) {
        Account a = standIn.caller(r);
        if (a == null) {
            return Reply.rescode(NOT_LOGGED_IN, "not logged in");
        }
        long id = r.longParam("id", 0);
        for (Message m : messages) {
            if (m.id == id && involves(m, a.uid)) {
                messages.remove(m);
                return Reply.rescode(0, "ok");
            }
        }
        return Reply.rescode(1, "no such message");
    }

    // ---- files

    private Reply upload(Request r, String kind) {
        if (standIn.caller(r) == null) {
            return Reply.rescode(NOT_LOGGED_IN, "not logged in");
        }
        if (r.body.length == 0) {
            return Reply.rescode(REFUSED, "empty file");
        }
        long id = standIn.state.newId();
        Upload u = new Upload();
        u.type = r.header("Content-Type") == null ? "application/octet-stream" : r.header("Content-Type");
        u.data = r.body;
        uploads.put(id, u);
        // the client sends the name's UTF-8 bytes, which the HTTP server hands on as Latin-1
        String name = r.header("name") == null ? kind
                : new String(r.header("name").getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
        String url = standIn.baseUrl() + "/xs/get/" + id + "/"
                + URLEncoder.encode(name, StandardCharsets.UTF_8).replace("+", "%20");
        JsonObject data = new JsonObject();
        data.addProperty("url", url);
        data.addProperty("token", standIn.state.newSecret());
        if ("image".equals(kind)) {
            // no scaling here: the thumbnail and the big picture are the picture itself
            data.addProperty("thumb_url", url);
            data.addProperty("big_url", url);
        } else if ("video".equals(kind)) {
            data.addProperty("screenshot_url", url);
        }
        StandIn.log(kind + " upload " + r.body.length + " bytes -> " + url);
        return Reply.ok(data);
    }

    private Reply download(Request r) {
        String rest = r.path.substring("/xs/get/".length());
        int slash = rest.indexOf('/');
        Upload u = uploads.get(Long.parseLong(slash < 0 ? rest : rest.substring(0, slash)));
        return u == null ? Reply.status(404) : Reply.bytes(u.type, u.data);
    }

    // ---- notes

    private Reply saveNote(Request r) {
        Account a = standIn.caller(r);
        if (a == null) {
            return Reply.rescode(NOT_LOGGED_IN, "not logged in");
        }
        JsonObject in = r.json();
        if (!in.has("type") || !in.has("body")) {
            return Reply.rescode(1, "type and body needed");
        }
        JsonObject note = new JsonObject();
        note.addProperty("id", String.valueOf(standIn.state.newId()));
        note.add("type", in.get("type"));
        note.add("body", in.get("body"));
        note.addProperty("ts", System.currentTimeMillis());
        notes.computeIfAbsent(a.uid, k -> new CopyOnWriteArrayList<JsonObject>()).add(note);
        JsonObject data = new JsonObject();
        data.add("id", note.get("id"));
        return Reply.ok(data);
    }

    /** {count, timestamp?}: the newest count notes older than timestamp; data.timestamp the oldest given. */
    private Reply getNotes(Request r) {
        Account a = standIn.caller(r);
        if (a == null) {
            return Reply.rescode(NOT_LOGGED_IN, "not logged in");
        }
        long before = r.longParam("timestamp", Long.MAX_VALUE);
        long count = r.longParam("count", 15);
        List<JsonObject> mine = notes.getOrDefault(a.uid, new ArrayList<JsonObject>());
        JsonArray out = new JsonArray();
        long oldest = before == Long.MAX_VALUE ? System.currentTimeMillis() : before;
        for (int i = mine.size() - 1; i >= 0 && out.size() < count; i--) {
            JsonObject n = mine.get(i);
            long ts = n.get("ts").getAsLong();
            if (ts < before) {
                JsonObject o = new JsonObject();
                o.add("id", n.get("id"));
                o.add("type", n.get("type"));
                o.add("body", n.get("body"));
                out.add(o);
                oldest = Math.min(oldest, ts);
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("timestamp", oldest);
        data.add("notes", out);
        return Reply.ok(data);
    }

    private Reply deleteNote(Request r) {
        Account a = standIn.caller(r);
        if (a == null) {
            return Reply.rescode(NOT_LOGGED_IN, "not logged in");
        }
        String id = r.param("id");
        List<JsonObject> mine = notes.getOrDefault(a.uid, new ArrayList<JsonObject>());
        for (JsonObject n : mine) {
            if (n.get("id").getAsString().equals(id)) {
                mine.remove(n);
                return Reply.ok(null);
            }
        }
        return Reply.rescode(1, "no such note");
    }

    // ---- search

    /** {word, appid, categories:[user|pub|group|ingroup]} over the accounts, public accounts and the caller's groups. */
    private Reply search(Request r) {
        Account me = standIn.caller(r);
        if (me == null) {
            return Reply.rescode(NOT_LOGGED_IN, "not logged in");
        }
        String word = r.param("word") == null ? "" : r.param("word").toLowerCase();
        JsonElement cats = r.json().get("categories");
        String wanted = cats == null ? "" : cats.toString();
        JsonObject data = new JsonObject();
        if (word.isEmpty()) {
            return Reply.ok(data);
        }
        if (wanted.contains("\"user\"")) {
            JsonArray users = new JsonArray();
            for (Account a : standIn.state.accounts()) {
                if (a.name.toLowerCase().contains(word) || a.phone.contains(word)) {
                    users.add(hit(a.uid, a.name));
                }
            }
            data.add("user", users);
        }
        if (wanted.contains("\"pub\"")) {
            JsonArray pubs = new JsonArray();
            for (JsonElement e : standIn.state.seed.getAsJsonArray("publicAccounts")) {
                JsonObject p = e.getAsJsonObject();
                if (p.get("name").getAsString().toLowerCase().contains(word)) {
                    pubs.add(hit(p.get("pubUid").getAsLong(), p.get("name").getAsString()));
                }
            }
            data.add("pub", pubs);
        }
        JsonArray groups = new JsonArray();
        JsonArray ingroups = new JsonArray();
        for (Map.Entry<Long, Set<Long>> g : standIn.state.groupMembers.entrySet()) {
            if (!g.getValue().contains(me.uid)) {
                continue;
            }
            String name = standIn.state.groupNames.getOrDefault(g.getKey(), "");
            if (name.toLowerCase().contains(word)) {
                groups.add(hit(g.getKey(), name));
            }
            JsonArray occupants = new JsonArray();
            for (long uid : g.getValue()) {
                Account a = standIn.state.account(uid);
                if (a != null && a.name.toLowerCase().contains(word)) {
                    JsonObject o = new JsonObject();
                    o.addProperty("name", a.name);
                    occupants.add(o);
                }
            }
            if (occupants.size() > 0) {
                JsonObject o = hit(g.getKey(), name);
                o.add("occupants", occupants);
                ingroups.add(o);
            }
        }
        if (wanted.contains("\"group\"")) {
            data.add("group", groups);
        }
        if (wanted.contains("\"ingroup\"")) {
            data.add("ingroup", ingroups);
        }
        return Reply.ok(data);
    }

    private static JsonObject hit(long uid, String name) {
        JsonObject o = new JsonObject();
        o.addProperty("uid", uid);
        o.addProperty("name", name);
        return o;
    }

    // ---- user settings

    /** {u, ver}: every setting as {k1:{k2:v}} and uconf_version. */
    private Reply getConf(Request r) {
        Account a = standIn.caller(r);
        if (a == null) {
            return Reply.rescode(NOT_LOGGED_IN, "not logged in");
        }
        JsonObject data = new JsonObject();
        data.addProperty("uconf_version", String.valueOf(confVersions.getOrDefault(a.uid, 0L)));
        for (Map.Entry<String, Map<String, String>> k1 : conf(a.uid).entrySet()) {
            JsonObject inner = new JsonObject();
            for (Map.Entry<String, String> k2 : k1.getValue().entrySet()) {
                inner.addProperty(k2.getKey(), k2.getValue());
            }
            data.add(k1.getKey(), inner);
        }
        return Reply.ok(data);
    }

    private Reply setConf(Request r) {
        Account a = standIn.caller(r);
        if (a == null) {
            return Reply.rescode(NOT_LOGGED_IN, "not logged in");
        }
        Reply refused = put(a.uid, r.param("k1"), r.param("k2"), r.param("v"));
        return refused != null ? refused : Reply.rescode(0, "ok");
    }

    private Reply setConfs(Request r) {
        Account a = standIn.caller(r);
        if (a == null) {
            return Reply.rescode(NOT_LOGGED_IN, "not logged in");
        }
        JsonArray configs = r.json().getAsJsonArray("configs");
        if (configs == null) {
            return Reply.rescode(1, "configs needed");
        }
        for (JsonElement e : configs) {
            JsonObject c = e.getAsJsonObject();
            Reply refused = put(a.uid, text(c, "k1"), text(c, "k2"), text(c, "v"));
            if (refused != null) {
                return refused;
            }
        }
        return Reply.rescode(0, "ok");
    }

    private Reply put(long uid, String k1, String k2, String v) {
        if (k1 == null || k1.isEmpty() || k2 == null || v == null) {
            return Reply.rescode(1, "k1, k2 and v needed");
        }
        conf(uid).computeIfAbsent(k1, k -> new ConcurrentHashMap<String, String>()).put(k2, v);
        confVersions.merge(uid, 1L, Long::sum);
        return null;
    }

    private Map<String, Map<String, String>> conf(long uid) {
        return confs.computeIfAbsent(uid, k -> new ConcurrentHashMap<String, Map<String, String>>());
    }

    private static String text(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}

/*
 * Stand-in (not the real service): roster, users, org, groups, QR codes and public accounts.
 * Rosters, org leaders and the feedback account come from the seed's "people" section; accounts,
 * the org tree and the public accounts from the core's sections. Groups, QR codes, subscriptions,
 * avatars and the messages sent to public accounts are kept in memory.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import unnamed.ProtoPacket;
import unnamed.PPubTextInfo;

class PeopleApi {
    static final int NOT_LOGGED_IN = 15;
    static final int NOT_FOUND = 404;
    static final int REFUSED = 403;
    static final int BAD_VALUE = 400;
    static final int PUB_SEND = 26869761;
    static final int PUB_SEND_ACK = 26869762;

    /** One group: members by uid with their join time, in join order. */
    static class Group {
        long id;
        String name;
        String info = "";
        String avatarUrl = "";
        long owner;
        long cts;
        long uts;
        /** 0, or 3 once dissolved. */
        int status;
        final Map<Long, Long> joined = new LinkedHashMap<Long, Long>();
        /** What members may do (un: rename, ui: describe, am: add members, qc: QR code), as setperm sets it. */
        final Map<String, Boolean> perm = new LinkedHashMap<String, Boolean>(
                Map.of("un", true, "ui", true, "am", true, "qc", true));
    }

    /** A group's QR code as createQrCode handed it out. */
    static class QrCode {
        long gid;
        long cts;
    }

    private final StandIn standIn;
    private final Map<Long, Set<Long>> rosters = new ConcurrentHashMap<Long, Set<Long>>();
    private final Map<Long, Group> groups = new ConcurrentHashMap<Long, Group>();
    /** The groups that each user took off his group list (removeroom; addroom puts one back). */
    private final Map<Long, Set<Long>> unlisted = new ConcurrentHashMap<Long, Set<Long>>();
    private final Map<String, QrCode> qrCodes = new ConcurrentHashMap<String, QrCode>();
    private final Map<Long, Set<Long>> subscriptions = new ConcurrentHashMap<Long, Set<Long>>();
    /** The system accounts that each user keeps among his contacts (store / unstore). */
    private final Map<Long, Set<Long>> stored = new ConcurrentHashMap<Long, Set<Long>>();
    /** Messages of public accounts that waited for each user's IM link, oldest first. */
    private final Map<Long, List<byte[]>> waiting = new ConcurrentHashMap<Long, List<byte[]>>();
    private final Map<String, byte[]> avatars = new ConcurrentHashMap<String, byte[]>();
    /** Messages to public accounts by "uid:pubUid", oldest first: {cts, packet as sent with its id}. */
    private final Map<String, List<Object[]>> pubMessages = new ConcurrentHashMap<String, List<Object[]>>();
    private final JsonObject people;

    PeopleApi(StandIn standIn) {
        this.standIn = standIn;
        people = standIn.state.seed.has("people") ? standIn.state.seed.getAsJsonObject("people") : new JsonObject();
        if (people.has("rosters")) {
            for (Map.Entry<String, JsonElement> e : people.getAsJsonObject("rosters").entrySet()) {
                Set<Long> buddies = new LinkedHashSet<Long>();
                for (JsonElement b : e.getValue().getAsJsonArray()) {
                    buddies.add(b.getAsLong());
                }
                rosters.put(Long.parseLong(e.getKey()), buddies);
            }
        }
        HttpApi http = standIn.http;
        http.route("/uinfo/api/v1/roster/get", r -> as(r, a -> rosterGet(a)));
        http.route("/uinfo/api/v1/roster/set", r -> as(r, a -> rosterSet(a, r)));
        http.route("/uinfo/api/v1/user/get", r -> as(r, a -> userGet(r)));
        http.route("/uinfo/api/v1/user/set", r -> as(r, a -> userSet(a, r)));
        http.route("/uinfo/api/v1/user/extend/set", r -> as(r, a -> extendSet(a, r)));
        http.route("/uinfo/api/v1/user/avatar/set", r -> as(r, a -> avatarSet(r)));
        http.route("/people/avatar/", r -> file(avatars, r));
        http.route("/mtinfo/api/v1/org/get", r -> as(r, a -> orgGet(r)));
        http.route("/mtinfo/api/v1/myinfo/get", r -> as(r, a -> myInfo(a)));
        http.route("/ginfo/api/v1/reg", r -> as(r, a -> groupCreate(a, r)));
        http.route("/ginfo/api/v1/occupant/add", r -> as(r, a -> groupAdd(a, r)));
        http.route("/ginfo/api/v1/set", r -> as(r, a -> groupSet(a, r)));
        http.route("/ginfo/api/v1/occupant/members", r -> as(r, a -> groupMembers(a, r)));
        http.route("/ginfo/api/v1/get", r -> as(r, a -> groupGet(r)));
        http.route("/ginfo/api/v1/getperm", r -> as(r, a -> groupGetPerm(a, r)));
        http.route("/ginfo/api/v1/setperm", r -> as(r, a -> groupSetPerm(a, r)));
        http.route("/ginfo/api/v1/occupant/remove", r -> as(r, a -> groupRemove(a, r)));
        http.route("/ginfo/api/v1/occupant/exit", r -> as(r, a -> groupExit(a, r)));
        http.route("/ginfo/api/v1/del", r -> as(r, a -> groupDissolve(a, r)));
        http.route("/ginfo/api/v1/occupant/jointime", r -> as(r, a -> groupJoinTime(a, r)));
        http.route("/ginfo/api/v1/occupant/setowner", r -> as(r, a -> groupSetOwner(a, r)));
        http.route("/ginfo/api/v1/occupant/rooms", r -> as(r, a -> groupRooms(a)));
        http.route("/ginfo/api/v1/occupant/addroom", r -> as(r, a -> groupListed(a, r, true)));
        http.route("/ginfo/api/v1/occupant/removeroom", r -> as(r, a -> groupListed(a, r, false)));
        http.route("/mtinfo/api/v1/qrCodeRoom/createQrCode", r -> as(r, a -> qrCreate(a, r)));
        http.route("/people/qrcode/", this::qrPicture);
        http.route("/mtinfo/api/v1/qrcode/get", r -> as(r, a -> qrGet(r)));
        http.route("/mtinfo/api/v1/qrCodeRoom/join", r -> as(r, a -> qrJoin(a, r)));
        http.route("/pubinfo/pub/sublist", r -> as(r, a -> pubList(subscribed(a.uid), false)));
        http.route("/pubinfo/pub/storelist", r -> as(r, a -> pubList(keptPubs(a.uid), true)));
        http.route("/pubinfo/pub/store", r -> as(r, a -> store(a, r, true)));
        http.route("/pubinfo/pub/unstore", r -> as(r, a -> store(a, r, false)));
        http.route("/pubinfo/info/get", r -> as(r, a -> pubInfo(r)));
        http.route("/pubinfo/pub/subscribe", r -> as(r, a -> subscribe(a, r, true)));
        http.route("/pubinfo/pub/unsubscribe", r -> as(r, a -> subscribe(a, r, false)));
        http.route("/pubinfo/menu/get", r -> as(r, a -> pubMenu(r)));
        http.route("/pubinfo/menu/click", r -> as(r, a -> pubMenuClick(a, r)));
        http.route("/mtinfo/api/v1/subscribe/get", r -> as(r, a -> subscribeGet(a)));
        http.route("/msg/api/pub/v1/history/chat/bytime", r -> as(r, a -> pubHistory(a, r)));
        http.route("/msg/api/pub/v1/offline/chat", r -> as(r, a -> pubOffline(a)));
        http.route("/msg/api/pub/v1/sync/chat", r -> as(r, a -> pubPage(a.uid, List.of(), 0)));
        http.route("/pubread/v1/user/chat/getPubList", r -> as(r, a -> pubChats(a)));
        http.route("/pubread/v1/user/chat/getUnread", r -> as(r, a -> Reply.ok(new JsonObject())));
        standIn.im.on(PUB_SEND, this::pubSend);
    }

    interface Call {
        Reply answer(Account caller) throws Exception;
    }

    /** Answers for the logged-in caller; refuses a request with no valid session. */
    private Reply as(Request r, Call call) throws Exception {
        Account a = standIn.caller(r);
        if (a == null) {
            StandIn.log(r.path + ": no session for u=" + r.uid() + " ck=" + r.header("ck"));
        }
        return a == null ? Reply.rescode(NOT_LOGGED_IN, "登录已过期") : call.answer(a);
    }

    // ---- roster, users, org

    private Reply rosterGet(Account a) {
        JsonArray list = new JsonArray();
        for (long uid : roster(a.uid)) {
            Account b = standIn.state.account(uid);
            if (b != null) {
                JsonObject o = new JsonObject();
                o.addProperty("uid", b.uid);
                o.addProperty("name", b.name);
                o.addProperty("remark", "");
                o.addProperty("star", 0);
                o.addProperty("extend", extend(b).toString());
                o.addProperty("status", 1);
                list.add(o);
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("ver", "r" + list.toString().hashCode());
        data.add("rosters", list);
        return Reply.ok(data);
    }

    private Reply rosterSet(Account a, Request r) {
        boolean add = "add".equals(r.param("opt"));
        for (JsonElement e : r.json().getAsJsonArray("r_uids")) {
            if (standIn.state.account(e.getAsLong()) == null) {
                return Reply.rescode(NOT_FOUND, "用户不存在");
            }
            if (add) {
                roster(a.uid).add(e.getAsLong());
            } else {
                roster(a.uid).remove(e.getAsLong());
            }
        }
        return Reply.ok(null);
    }

    private Set<Long> roster(long uid) {
        return rosters.computeIfAbsent(uid, k -> new LinkedHashSet<Long>());
    }

    private Reply userGet(Request r) {
        JsonArray list = new JsonArray();
        for (JsonElement e : r.json().getAsJsonArray("ul")) {
            Account b = standIn.state.account(e.getAsLong());
            if (b != null) {
                list.add(user(b));
            }
        }
        return Reply.ok(list);
    }

    private JsonObject user(Account b) {
        JsonObject o = new JsonObject();
        o.addProperty("uid", b.uid);
        o.addProperty("name", b.name);
        o.addProperty("mobile", b.phone);
        o.addProperty("passport", b.info.has("email") ? b.info.get("email").getAsString() : b.phone);
        o.addProperty("addr", "");
        o.addProperty("age", 0);
        o.addProperty("avatarUrl", text(b.info, "avatarUrl"));
        o.addProperty("bigAvatarUrl", text(b.info, "bigAvatarUrl"));
        o.addProperty("gender", 0);
        o.addProperty("status", 1);
        o.addProperty("type", 1);
        o.addProperty("cid", b.cid);
        o.addProperty("extend", extend(b).toString());
        return o;
    }

    /** The user's extend record: org and position from the seed, then what the user set. */
    private JsonObject extend(Account b) {
        JsonObject ext = new JsonObject();
        ext.addProperty("org", b.org);
        ext.addProperty("position", text(b.info, "title"));
        ext.addProperty("orgId", text(b.info, "orgId"));
        long leader = leaderOf(b);
        if (leader != 0) {
            ext.addProperty("leaderUid", leader);
        }
        if (b.info.has("extend")) {
            for (Map.Entry<String, JsonElement> e : b.info.getAsJsonObject("extend").entrySet()) {
                ext.add(e.getKey(), e.getValue());
            }
        }
        return ext;
    }

    private Reply userSet(Account a, Request r) {
        if (r.param("a") != null) {
            a.info.addProperty("avatarUrl", r.param("a"));
        }
        if (r.param("ba") != null) {
            a.info.addProperty("bigAvatarUrl", r.param("ba"));
        }
        if (r.param("n") != null && !r.param("n").trim().isEmpty()) {
            a.name = r.param("n").trim();
            a.info.addProperty("name", a.name);
        }
        return Reply.ok(null);
    }

    private Reply extendSet(Account a, Request r) {
        JsonObject set = r.json();
        if (set.size() == 0) {
            return Reply.rescode(BAD_VALUE, "没有要修改的信息");
        }
        if (!a.info.has("extend")) {
            a.info.add("extend", new JsonObject());
        }
        for (Map.Entry<String, JsonElement> e : set.entrySet()) {
            a.info.getAsJsonObject("extend").add(e.getKey(), e.getValue());
        }
        JsonObject data = new JsonObject();
        data.addProperty("extend", extend(a).toString());
        return Reply.ok(data);
    }

    private Reply avatarSet(Request r) {
        if (r.body.length == 0) {
            return Reply.rescode(BAD_VALUE, "没有图片");
        }
        String name = standIn.state.newId() + ".jpg";
        avatars.put(name, r.body);
        JsonObject data = new JsonObject();
        data.addProperty("avatar_url", standIn.baseUrl() + "/people/avatar/" + name);
        data.addProperty("big_avatar_url", standIn.baseUrl() + "/people/avatar/" + name);
        return Reply.ok(data);
    }

    private static Reply file(Map<String, byte[]> files, Request r) {
        byte[] data = files.get(r.path.substring(r.path.lastIndexOf('/') + 1));
        return data == null ? Reply.status(404) : Reply.bytes("image/jpeg", data);
    }

    /** The children of an org: org "" is the top, the orgs with no parent. */
    private Reply orgGet(Request r) {
        String orgId = r.param("orgId") == null ? "" : r.param("orgId");
        long parent = orgId.isEmpty() ? 0 : Long.parseLong(orgId);
        JsonArray orgs = new JsonArray();
        for (JsonElement e : standIn.state.seed.getAsJsonArray("org")) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("parent").getAsLong() == parent) {
                JsonObject node = new JsonObject();
                node.addProperty("orgId", o.get("id").getAsString());
                node.addProperty("orgName", o.get("name").getAsString());
                orgs.add(node);
            }
        }
        JsonArray emps = new JsonArray();
        for (Account b : standIn.state.accounts()) {
            if (!orgId.isEmpty() && orgId.equals(text(b.info, "orgId"))) {
                JsonObject node = new JsonObject();
                node.addProperty("uid", b.uid);
                node.addProperty("name", b.name);
                emps.add(node);
            }
        }
        JsonObject data = new JsonObject();
        data.add("org", orgs);
        data.add("emp", emps);
        JsonObject leader = new JsonObject();
        long leaderUid = people.has("leaders") && people.getAsJsonObject("leaders").has(orgId)
                ? people.getAsJsonObject("leaders").get(orgId).getAsLong() : 0;
        if (leaderUid != 0) {
            leader.addProperty("uid", leaderUid);
        }
        data.add("leader", leader);
        data.addProperty("ver", "o" + data.toString().hashCode());
        return Reply.ok(data);
    }

    private Reply myInfo(Account a) {
        JsonObject data = new JsonObject();
        data.addProperty("leaderUid", leaderOf(a));
        data.addProperty("feedbackUid", people.has("feedbackUid") ? people.get("feedbackUid").getAsLong() : 0);
        return Reply.ok(data);
    }

    /** The leader of the account's org, unless that is the account itself; 0 if none. */
    private long leaderOf(Account b) {
        String orgId = text(b.info, "orgId");
        if (!people.has("leaders") || !people.getAsJsonObject("leaders").has(orgId)) {
            return 0;
        }
        long leader = people.getAsJsonObject("leaders").get(orgId).getAsLong();
        return leader == b.uid ? 0 : leader;
    }

    // ---- groups

    private Reply groupCreate(Account a, Request r) {
        Set<Long> uids = new LinkedHashSet<Long>();
        uids.add(a.uid);
        for (JsonElement e : r.json().getAsJsonArray("ul")) {
            if (standIn.state.account(e.getAsLong()) != null) {
                uids.add(e.getAsLong());
            }
        }
        if (uids.size() < 2) {
            return Reply.rescode(BAD_VALUE, "群成员不足");
        }
        Group g = new Group();
        g.id = standIn.state.newId();
        g.owner = a.uid;
        g.cts = g.uts = System.currentTimeMillis();
        List<String> names = new ArrayList<String>();
        for (long uid : uids) {
            g.joined.put(uid, g.cts);
            if (names.size() < 3) {
                names.add(standIn.state.account(uid).name);
            }
        }
        g.name = String.join("、", names);
        groups.put(g.id, g);
        standIn.state.groupNames.put(g.id, g.name);
        standIn.state.groupMembers.put(g.id, ConcurrentHashMap.newKeySet());
        standIn.state.groupMembers.get(g.id).addAll(uids);
        StandIn.log("group " + g.id + " created by " + a.uid + ": " + uids);
        JsonObject data = new JsonObject();
        data.addProperty("guid", g.id);
        return Reply.ok(data);
    }

    /** The group the request names with g, if the caller is in it. */
    private Group memberGroup(Account a, Request r, String param) {
        Group g = groups.get(r.longParam(param, 0));
        return g != null && g.joined.containsKey(a.uid) ? g : null;
    }

    private Reply groupAdd(Account a, Request r) {
        Group g = memberGroup(a, r, "g");
        if (g == null) {
            return Reply.rescode(NOT_FOUND, "不在该群中");
        }
        JsonArray failed = new JsonArray();
        for (JsonElement e : r.json().getAsJsonArray("ul")) {
            if (standIn.state.account(e.getAsLong()) == null) {
                failed.add(e.getAsLong());
            } else {
                join(g, e.getAsLong());
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("rescode", 0);
        o.add("failedlist", failed);
        return Reply.json(o);
    }

    private void join(Group g, long uid) {
        if (!g.joined.containsKey(uid)) {
            g.joined.put(uid, System.currentTimeMillis());
            standIn.state.groupMembers.get(g.id).add(uid);
            g.uts = System.currentTimeMillis();
        }
    }

    private Reply groupSet(Account a, Request r) {
        Group g = memberGroup(a, r, "g");
        if (g == null) {
            return Reply.rescode(NOT_FOUND, "不在该群中");
        }
        String name = r.param("n");
        if (name != null && name.trim().isEmpty()) {
            return Reply.rescode(BAD_VALUE, "群名称不能为空");
        }
        if (name != null) {
            g.name = name.trim();
            standIn.state.groupNames.put(g.id, g.name);
        }
        if (r.param("in") != null) {
            g.info = r.param("in");
        }
        if (r.param("a") != null) {
            g.avatarUrl = r.param("a");
        }
        g.uts = System.currentTimeMillis();
        return Reply.ok(null);
    }

    private Reply groupMembers(Account a, Request r) {
        Group g = memberGroup(a, r, "g");
        if (g == null) {
            return Reply.rescode(NOT_FOUND, "不在该群中");
        }
        JsonObject members = new JsonObject();
        for (Map.Entry<Long, Long> m : g.joined.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("jts", m.getValue());
            o.addProperty("role", m.getKey() == g.owner ? "moderator" : "participant");
            members.add(String.valueOf(m.getKey()), o);
        }
        JsonObject data = new JsonObject();
        data.addProperty("ver", "m" + members.toString().hashCode());
        data.add("members", members);
        return Reply.ok(data);
    }

    private Reply groupGet(Request r) {
        JsonArray list = new JsonArray();
        for (JsonElement e : r.json().getAsJsonArray("gul")) {
            Group g = groups.get(e.getAsLong());
            if (g != null) {
                JsonObject o = new JsonObject();
                o.addProperty("id", g.id);
                o.addProperty("name", g.name);
                o.addProperty("avatarUrl", g.avatarUrl);
                o.addProperty("info", g.info);
                o.addProperty("cts", g.cts);
                o.addProperty("uts", g.uts);
                o.addProperty("status", g.status);
                o.addProperty("cid", standIn.state.account(g.owner).cid);
                list.add(o);
            }
        }
        return Reply.ok(list);
    }

    private Reply groupGetPerm(Account a, Request r) {
        Group g = memberGroup(a, r, "g");
        if (g == null) {
            return Reply.rescode(NOT_FOUND, "不在该群中");
        }
        JsonObject data = new JsonObject();
        data.add("perm", new Gson().toJsonTree(g.perm));
        data.addProperty("ver", "p" + g.perm.hashCode());
        return Reply.ok(data);
    }

    private Reply groupSetPerm(Account a, Request r) {
        Group g = memberGroup(a, r, "g");
        if (g == null || g.owner != a.uid) {
            return Reply.rescode(REFUSED, "只有群主可以设置");
        }
        for (Map.Entry<String, JsonElement> e : r.json().getAsJsonObject("perm").entrySet()) {
            g.perm.put(e.getKey(), e.getValue().getAsBoolean());
        }
        return Reply.ok(null);
    }

    /** The owner removes members (ul) from the group. */
    private Reply groupRemove(Account a, Request r) {
        Group g = memberGroup(a, r, "g");
        if (g == null || g.owner != a.uid) {
            return Reply.rescode(REFUSED, "只有群主可以移除成员");
        }
        for (JsonElement e : r.json().getAsJsonArray("ul")) {
            if (e.getAsLong() != g.owner) {
                leave(g, e.getAsLong());
            }
        }
        return Reply.ok(null);
    }

    /** The caller leaves; an owner who leaves hands the group to the member who joined first. */
    private Reply groupExit(Account a, Request r) {
        Group g = memberGroup(a, r, "g");
        if (g == null) {
            return Reply.rescode(NOT_FOUND, "不在该群中");
        }
        leave(g, a.uid);
        if (g.owner == a.uid && !g.joined.isEmpty()) {
            g.owner = g.joined.keySet().iterator().next();
        }
        return Reply.ok(null);
    }

    /** The owner dissolves the group: no members stay, its info answers status 3. */
    private Reply groupDissolve(Account a, Request r) {
        Group g = memberGroup(a, r, "g");
        if (g == null || g.owner != a.uid) {
            return Reply.rescode(REFUSED, "只有群主可以解散");
        }
        for (Long uid : new ArrayList<Long>(g.joined.keySet())) {
            leave(g, uid);
        }
        g.status = 3;
        return Reply.ok(null);
    }

    private void leave(Group g, long uid) {
        g.joined.remove(uid);
        standIn.state.groupMembers.get(g.id).remove(uid);
        g.uts = System.currentTimeMillis();
    }

    /** When the caller joined the group. */
    private Reply groupJoinTime(Account a, Request r) {
        Group g = memberGroup(a, r, "g");
        if (g == null) {
            return Reply.rescode(NOT_FOUND, "不在该群中");
        }
        JsonObject data = new JsonObject();
        data.addProperty("jts", g.joined.get(a.uid));
        return Reply.ok(data);
    }

    private Reply groupSetOwner(Account a, Request r) {
        Group g = memberGroup(a, r, "g");
        long to = r.longParam("u", 0);
        if (g == null || g.owner != a.uid) {
            return Reply.rescode(REFUSED, "只有群主可以转让");
        }
        if (!g.joined.containsKey(to)) {
            return Reply.rescode(NOT_FOUND, "对方不在该群中");
        }
        g.owner = to;
        g.uts = System.currentTimeMillis();
        return Reply.ok(null);
    }

    private Reply groupRooms(Account a) {
        JsonObject rooms = new JsonObject();
        for (Group g : groups.values()) {
            if (g.joined.containsKey(a.uid) && !unlisted(a.uid).contains(g.id)) {
                JsonObject o = new JsonObject();
                o.addProperty("uts", g.uts);
                o.addProperty("type", 0);
                o.addProperty("name", g.name);
                rooms.add(String.valueOf(g.id), o);
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("ver", "g" + rooms.toString().hashCode());
        data.add("rooms", rooms);
        return Reply.ok(data);
    }

    /** The caller puts a group of his on his group list, or takes it off. */
    private Reply groupListed(Account a, Request r, boolean listed) {
        Group g = memberGroup(a, r, "g");
        if (g == null) {
            return Reply.rescode(NOT_FOUND, "不在该群中");
        }
        if (listed) {
            unlisted(a.uid).remove(g.id);
        } else {
            unlisted(a.uid).add(g.id);
        }
        return Reply.ok(null);
    }

    private Set<Long> unlisted(long uid) {
        return unlisted.computeIfAbsent(uid, k -> ConcurrentHashMap.newKeySet());
    }

    // ---- QR codes

    private Reply qrCreate(Account a, Request r) {
        Group g = memberGroup(a, r, "guid");
        if (g == null) {
            return Reply.rescode(NOT_FOUND, "不在该群中");
        }
        QrCode code = new QrCode();
        code.gid = g.id;
        code.cts = System.currentTimeMillis();
        String key = standIn.state.newSecret();
        qrCodes.put(key, code);
        JsonObject data = new JsonObject();
        data.addProperty("url", standIn.baseUrl() + "/people/qrcode/" + key + ".png");
        return Reply.ok(data);
    }

    /** The join text that a group's QR code holds. */
    private String joinText(String key) {
        return standIn.baseUrl() + "/qrCodeGroup/joinGroup?code=" + key;
    }

    private Reply qrPicture(Request r) throws Exception {
        String key = r.path.substring(r.path.lastIndexOf('/') + 1).replace(".png", "");
        if (!qrCodes.containsKey(key)) {
            return Reply.status(404);
        }
        BitMatrix matrix = new QRCodeWriter().encode(joinText(key), BarcodeFormat.QR_CODE, 400, 400);
        BufferedImage image = new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 400; y++) {
            for (int x = 0; x < 400; x++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return Reply.bytes("image/png", out.toByteArray());
    }

    /**
     * What a scanned code leads to: a group's join link (type 3, with the code's time and the
     * group's name; type 1 when no group has the code), else the text itself.
     */
    private Reply qrGet(Request r) throws Exception {
        String text = r.param("qrcode") == null ? "" : r.param("qrcode").trim();
        JsonObject data = new JsonObject();
        if (text.startsWith(standIn.baseUrl() + "/qrCodeGroup/joinGroup")) {
            String query = URI.create(text).getRawQuery();
            String key = query != null && query.startsWith("code=") ? query.substring(5) : "";
            QrCode code = qrCodes.get(key);
            Group g = code == null ? null : groups.get(code.gid);
            String link = standIn.baseUrl() + "/qrCodeGroup/joinGroup?";
            if (g == null) {
                data.addProperty("url", link + "type=1");
                data.addProperty("title", "");
            } else {
                data.addProperty("url", link + "type=3&groupUid=" + g.id + "&cts=" + code.cts
                        + "&groupName=" + URLEncoder.encode(g.name, StandardCharsets.UTF_8));
                data.addProperty("title", g.name);
            }
        } else {
            data.addProperty("url", text);
            data.addProperty("title", "");
        }
        return Reply.ok(data);
    }

    private Reply qrJoin(Account a, Request r) {
        Group g = groups.get(r.longParam("guid", 0));
        boolean valid = false;
        for (QrCode code : qrCodes.values()) {
            valid |= g != null && code.gid == g.id && String.valueOf(code.cts).equals(r.param("cts"));
        }
        if (valid) {
            join(g, a.uid);
        }
        JsonObject data = new JsonObject();
        data.addProperty("status", valid ? 1 : 0);
        return Reply.ok(data);
    }

    // ---- public accounts

    private List<JsonObject> allPubs() {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonElement e : standIn.state.seed.getAsJsonArray("publicAccounts")) {
            out.add(e.getAsJsonObject());
        }
        return out;
    }

    private JsonObject pub(long pubUid) {
        for (JsonObject p : allPubs()) {
            if (p.get("pubUid").getAsLong() == pubUid) {
                return p;
            }
        }
        return null;
    }

    private List<JsonObject> subscribed(long uid) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject p : allPubs()) {
            if (subscriptions.getOrDefault(uid, Set.of()).contains(p.get("pubUid").getAsLong())) {
                out.add(p);
            }
        }
        return out;
    }

    private Reply pubList(List<JsonObject> pubs, boolean withStar) {
        JsonArray sub = new JsonArray();
        for (JsonObject p : pubs) {
            JsonObject o = new JsonObject();
            o.addProperty("uid", p.get("pubUid").getAsLong());
            o.addProperty("name", p.get("name").getAsString());
            if (withStar) {
                o.addProperty("star", 0);
            }
            sub.add(o);
        }
        JsonObject data = new JsonObject();
        data.addProperty("ver", "p" + sub.toString().hashCode());
        data.add("sub", sub);
        return Reply.ok(data);
    }

    private Reply pubInfo(Request r) {
        JsonObject p = pub(r.longParam("u", 0));
        if (p == null) {
            return Reply.rescode(NOT_FOUND, "公众号不存在");
        }
        JsonObject data = new JsonObject();
        data.addProperty("id", p.get("pubUid").getAsLong());
        data.addProperty("passport", "pub" + p.get("pubUid").getAsLong());
        data.addProperty("avatarUrl", "");
        data.addProperty("bigAvatarUrl", "");
        data.addProperty("name", p.get("name").getAsString());
        data.addProperty("description", p.get("description").getAsString());
        data.addProperty("type", p.get("type").getAsInt());
        data.addProperty("status", 1);
        data.addProperty("menuFeature", p.has("menu") && p.getAsJsonArray("menu").size() > 0 ? 1 : 0);
        data.addProperty("isEncryed", 0);
        data.addProperty("cid", 0);
        return Reply.ok(data);
    }

    private Reply subscribe(Account a, Request r, boolean on) {
        long pubUid = r.longParam("su", 0);
        if (pub(pubUid) == null) {
            return Reply.rescode(NOT_FOUND, "公众号不存在");
        }
        Set<Long> subs = subscriptions.computeIfAbsent(a.uid, k -> ConcurrentHashMap.newKeySet());
        if (on) {
            subs.add(pubUid);
        } else {
            subs.remove(pubUid);
        }
        return Reply.ok(null);
    }

    private Reply pubMenu(Request r) {
        JsonObject p = pub(r.longParam("u", 0));
        if (p == null) {
            return Reply.rescode(NOT_FOUND, "公众号不存在");
        }
        JsonArray menu = new JsonArray();
        for (JsonElement e : p.has("menu") ? p.getAsJsonArray("menu") : new JsonArray()) {
            JsonObject item = new JsonObject();
            item.addProperty("type", e.getAsJsonObject().get("type").getAsString());
            item.addProperty("name", e.getAsJsonObject().get("name").getAsString());
            item.addProperty("value", e.getAsJsonObject().get("key").getAsString());
            menu.add(item);
        }
        JsonObject data = new JsonObject();
        data.add("menu", menu);
        return Reply.ok(data);
    }

    /**
     * A click on a menu item (ac: its key) is answered in the account's chat: a text from the
     * account naming the item and the account's description.
     */
    private Reply pubMenuClick(Account a, Request r) {
        JsonObject p = pub(r.longParam("su", 0));
        JsonObject item = null;
        for (JsonElement e : p == null || !p.has("menu") ? new JsonArray() : p.getAsJsonArray("menu")) {
            item = e.getAsJsonObject().get("key").getAsString().equals(r.param("ac")) ? e.getAsJsonObject() : item;
        }
        if (item == null) {
            return Reply.rescode(NOT_FOUND, "菜单不存在");
        }
        long pubUid = p.get("pubUid").getAsLong();
        PPubTextInfo text = new PPubTextInfo();
        text.text = item.get("name").getAsString() + "：" + p.get("description").getAsString();
        text.fontName = "";
        ProtoPacket reply = new ProtoPacket(PUB_SEND);
        long cts = System.currentTimeMillis();
        reply.pushString16(UUID.randomUUID().toString());
        reply.pushByte((byte) 1);
        reply.pushByte((byte) 1);
        reply.pushInt(1);
        reply.pushInt64(standIn.state.newId());
        reply.pushInt64(pubUid);
        reply.pushInt64(a.uid);
        reply.pushInt64(cts);
        reply.pushString16(p.get("name").getAsString());
        reply.pushString16("");
        reply.pushInt64(0);
        reply.pushBytes32(text.marshall());
        byte[] packet = reply.marshall();
        pubMessages.computeIfAbsent(a.uid + ":" + pubUid, k -> new CopyOnWriteArrayList<Object[]>())
                .add(new Object[] {cts, packet});
        boolean sent = false;
        for (Link l : standIn.im.links(a.uid)) {
            sent |= l.send(packet);
        }
        if (!sent) {
            waiting.computeIfAbsent(a.uid, k -> new CopyOnWriteArrayList<byte[]>()).add(packet);
        }
        return Reply.ok(null);
    }

    private List<JsonObject> keptPubs(long uid) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject p : allPubs()) {
            if (stored.getOrDefault(uid, Set.of()).contains(p.get("pubUid").getAsLong())) {
                out.add(p);
            }
        }
        return out;
    }

    /** A system account kept among the user's contacts, or dropped from them. */
    private Reply store(Account a, Request r, boolean on) {
        JsonObject p = pub(r.longParam("su", 0));
        if (p == null || p.get("type").getAsInt() != 1) {
            return Reply.rescode(NOT_FOUND, "系统账号不存在");
        }
        Set<Long> kept = stored.computeIfAbsent(a.uid, k -> ConcurrentHashMap.newKeySet());
        if (on) {
            kept.add(p.get("pubUid").getAsLong());
        } else {
            kept.remove(p.get("pubUid").getAsLong());
        }
        return Reply.ok(null);
    }

    /** The public accounts' messages that waited for the user's link, handed over once. */
    private Reply pubOffline(Account a) {
        List<byte[]> page = waiting.remove(a.uid);
        return pubPage(a.uid, page == null ? List.of() : page, 0);
    }

    /** The user's chats with public accounts: the last message of each. */
    private Reply pubChats(Account a) {
        JsonArray list = new JsonArray();
        for (Map.Entry<String, List<Object[]>> chat : pubMessages.entrySet()) {
            if (chat.getKey().startsWith(a.uid + ":") && !chat.getValue().isEmpty()) {
                byte[] last = (byte[]) chat.getValue().get(chat.getValue().size() - 1)[1];
                list.add(Base64.getEncoder().encodeToString(historyRes(a.uid, List.of(last), 0)));
            }
        }
        JsonObject data = new JsonObject();
        data.add("message", list);
        return Reply.ok(data);
    }

    /** One PMsgHistoryRes 13238283 {uid, packets, next, rescode, requestId}, in base64 under res. */
    private Reply pubPage(long uid, List<byte[]> packets, int next) {
        JsonArray list = new JsonArray();
        list.add(Base64.getEncoder().encodeToString(historyRes(uid, packets, next)));
        JsonObject data = new JsonObject();
        data.add("res", list);
        data.addProperty("next", next);
        return Reply.ok(data);
    }

    private static byte[] historyRes(long uid, List<byte[]> packets, int next) {
        ProtoPacket res = new ProtoPacket(13238283);
        res.pushInt64(uid);
        res.pushBytesArray(packets.toArray(new byte[0][]));
        res.pushInt(next);
        res.pushInt(0);
        res.pushInt64(0);
        return res.marshall();
    }

    private Reply subscribeGet(Account a) {
        JsonArray subs = new JsonArray();
        for (JsonObject p : allPubs()) {
            JsonObject o = new JsonObject();
            o.addProperty("uid", p.get("pubUid").getAsLong());
            o.addProperty("sub", subscriptions.getOrDefault(a.uid, Set.of()).contains(p.get("pubUid").getAsLong()));
            subs.add(o);
        }
        JsonObject data = new JsonObject();
        data.add("subs", subs);
        return Reply.ok(data);
    }

    /**
     * A message to a public account (PPubMsg 26869761 in a 410 wrapper): acknowledged with
     * 26869762 {rescode, uuid, msgId, cts, devType}; rescode 1 for an account that does not exist
     * or a sender who does not follow it.
     */
    private void pubSend(Link from, ProtoPacket p, short svid) {
        String uuid = p.popString16();
        byte version = p.popByte();
        byte opType = p.popByte();
        int type = p.popInt();
        p.popInt64();
        long fromUid = p.popInt64();
        long pubUid = p.popInt64();
        p.popInt64();
        String fromName = p.popString16();
        String extension = p.popString16();
        long reserved = p.popInt64();
        byte[] message = p.popBytes32();
        long msgId = standIn.state.newId();
        long cts = System.currentTimeMillis();
        boolean ok = pub(pubUid) != null && subscriptions.getOrDefault(from.uid, Set.of()).contains(pubUid);
        if (ok) {
            ProtoPacket kept = new ProtoPacket(PUB_SEND);
            kept.setAppId(p.getAppid());
            kept.pushString16(uuid);
            kept.pushByte(version);
            kept.pushByte(opType);
            kept.pushInt(type);
            kept.pushInt64(msgId);
            kept.pushInt64(fromUid);
            kept.pushInt64(pubUid);
            kept.pushInt64(cts);
            kept.pushString16(fromName);
            kept.pushString16(extension);
            kept.pushInt64(reserved);
            kept.pushBytes32(message);
            pubMessages.computeIfAbsent(from.uid + ":" + pubUid, k -> new CopyOnWriteArrayList<Object[]>())
                    .add(new Object[] {cts, kept.marshall()});
        }
        StandIn.log("pub message " + uuid + " from " + from.uid + " to " + pubUid + " -> " + (ok ? 0 : 1));
        ProtoPacket ack = new ProtoPacket(PUB_SEND_ACK);
        ack.pushInt(ok ? 0 : 1);
        ack.pushString16(uuid);
        ack.pushInt64(msgId);
        ack.pushInt64(cts);
        ack.pushByte((byte) 1);
        from.send(ack);
    }

    /**
     * A page of the chat with a public account (ps [{u: pubUid}]) before ts (0: now), newest
     * first, at most lm: one PMsgHistoryRes 13238283 {uid, packets, next, rescode, requestId} in
     * base64; next is 1 when older messages remain.
     */
    private Reply pubHistory(Account a, Request r) {
        long pubUid = r.json().getAsJsonArray("ps").get(0).getAsJsonObject().get("u").getAsLong();
        long before = r.longParam("ts", 0) <= 0 ? Long.MAX_VALUE : r.longParam("ts", 0);
        int limit = (int) r.longParam("lm", 20);
        List<byte[]> page = new ArrayList<byte[]>();
        List<Object[]> all = pubMessages.getOrDefault(a.uid + ":" + pubUid, List.of());
        int older = 0;
        for (int i = all.size() - 1; i >= 0; i--) {
            if ((Long) all.get(i)[0] < before) {
                if (page.size() < limit) {
                    page.add((byte[]) all.get(i)[1]);
                } else {
                    older++;
                }
            }
        }
        return pubPage(a.uid, page, older > 0 ? 1 : 0);
    }

    private static String text(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : "";
    }
}

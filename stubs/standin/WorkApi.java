/*
 * Stand-in (not the real service): meetings, conference rooms, work reports, micro apps, calendar and file transfer.
 * The micro app service (/xm-plugins/dev-admin/client/micro_app/*) over the seed's "microApps"; the meeting
 * room API (dx.meeting.api: /reich/*) and the meeting packets on the IM link (svid 1099); the
 * conference room service (/application/api/v2/conference/*) over the seed's "buildings"; the
 * work report service (/report/*); the calendar (/calendarInfo/api/v1/calendar/get) over the
 * seed's "calendars"; the file transfer service (rhino.server: /upload, /download, and /list of a
 * group's folder /group/<gid>/ for its members, which the group file box shows). The h5 apps'
 * pages and the JS-SDK token check are SiteApi's.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.sankuai.xm.meetingsdk.meeting.proto.PVLApplyMeetingRolerRes;
import com.sankuai.xm.meetingsdk.meeting.proto.PVLBro2OthersRes;
import com.sankuai.xm.meetingsdk.meeting.proto.PVLJoinRes;
import com.sankuai.xm.meetingsdk.meeting.proto.PVLLeaveRes;
import com.sankuai.xm.meetingsdk.meeting.proto.PVLMeetingRolerChange;
import com.sankuai.xm.meetingsdk.meeting.proto.PVLMemberDelta;
import com.sankuai.xm.meetingsdk.meeting.proto.PVLPong;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

class WorkApi {
    static final int NOT_LOGGED_IN = 15;
    /** The meeting packets' service id and uris (the client's ProtoIds). */
    static final short SVID_MEETING = 1099;
    static final int PVL_JOIN = 0x044C0003;
    static final int PVL_LEAVE = 0x044C0005;
    static final int PVL_PING = 0x044C0007;
    static final int PVL_APPLY_ROLE = 0x044C000B;
    static final int PVL_BRO2OTHERS = 0x044C001E;
    /** Roles in a meeting: the client's RoomRole (0 audience, 1 host, 2 guest). */
    static final short HOST = 1;
    static final short AUDIENCE = 0;
    /** Join answers: 7 wrong password, 10 no such room. */
    static final int JOIN_WRONG_PASSWORD = 7;
    static final int JOIN_NO_ROOM = 10;
    /** The working day in which rooms are lent, by hour. */
    static final int DAY_START = 8;
    static final int DAY_END = 22;

    private final StandIn standIn;
    private final JsonObject seed;

    /** Micro apps each user has, by uid: app id -> its profile (order, isNew, notifyCnt). */
    private final Map<Long, Map<Integer, JsonObject>> myApps = new ConcurrentHashMap<Long, Map<Integer, JsonObject>>();
    private final Map<Long, AtomicInteger> appsVersion = new ConcurrentHashMap<Long, AtomicInteger>();
    /** Access applications: "uid/appId" -> reason. */
    private final Map<String, String> applications = new ConcurrentHashMap<String, String>();

    /** Meeting rooms by vlid, their members (uid -> role) and each user's favourites. */
    private final Map<Integer, JsonObject> rooms = new ConcurrentHashMap<Integer, JsonObject>();
    private final Map<Integer, Map<Long, Short>> members = new ConcurrentHashMap<Integer, Map<Long, Short>>();
    private final Map<Long, Set<Integer>> favourites = new ConcurrentHashMap<Long, Set<Integer>>();
    private final AtomicInteger vlids = new AtomicInteger(80000);

    /** Conference room bookings and borrow requests. */
    private final List<JsonObject> bookings = new CopyOnWriteArrayList<JsonObject>();
    private final List<JsonObject> borrows = new CopyOnWriteArrayList<JsonObject>();

    /** Work reports by rid. */
    private final Map<Long, JsonObject> reports = new ConcurrentHashMap<Long, JsonObject>();

    /** Transferred files by server path, and how many times each path was written (its version). */
    private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
    private final Map<String, AtomicInteger> versions = new ConcurrentHashMap<String, AtomicInteger>();

    WorkApi(StandIn standIn) {
        this.standIn = standIn;
        this.seed = standIn.state.seed;
        HttpApi http = standIn.http;
        String apps = "/xm-plugins/dev-admin/client/micro_app/";
        http.route(apps + "listMyApps", this::listMyApps);
        http.route(apps + "listMyAppProfiles", this::listMyAppProfiles);
        http.route(apps + "listBannerAppInfo", this::bannerApp);
        http.route(apps + "listMarketApps", this::listMarketApps);
        http.route(apps + "appAdd", this::addApp);
        http.route(apps + "appDel", this::deleteApp);
        http.route(apps + "appReorder", this::reorderApps);
        http.route(apps + "updateProfile", this::updateProfile);
        http.route(apps + "authApply", this::applyForAccess);

        http.route("/reich/vlinfocrt.php", this::createRoom);
        http.route("/reich/myvlinfos.php", this::myRooms);
        http.route("/reich/vlinfoqry.php", this::roomsById);
        http.route("/reich/vlinfoget.php", this::roomsById);
        http.route("/reich/vlinfosch.php", this::searchRooms);
        http.route("/reich/vlinformd.php", this::recommendRooms);
        http.route("/reich/favorite/query-favorite.php", this::queryFavourites);
        http.route("/reich/favorite/add-favorite.php", r -> favourite(r, true));
        http.route("/reich/favorite/del-favorite.php", r -> favourite(r, false));
        standIn.im.on(PVL_JOIN, this::join);
        standIn.im.on(PVL_LEAVE, this::leave);
        standIn.im.on(PVL_PING, (from, p, svid) -> from.send(new PVLPong()));
        standIn.im.on(PVL_APPLY_ROLE, this::applyRole);
        standIn.im.on(PVL_BRO2OTHERS, this::relay);

        String conf = "/application/api/v2/conference/";
        http.route(conf + "building/all", this::buildings);
        http.route(conf + "room/find", r -> conference(r, this::findRooms));
        http.route(conf + "room/match", r -> conference(r, this::matchRooms));
        http.route(conf + "room/book", r -> conference(r, (a, q) -> book(a, q, false)));
        http.route(conf + "room/seize", r -> conference(r, (a, q) -> book(a, q, true)));
        http.route(conf + "room/status", r -> conference(r, this::roomStatus));
        http.route(conf + "room/querybooked", r -> conference(r, this::myBookings));
        http.route(conf + "room/cancelBookEntry", r -> conference(r, (a, q) -> bookingAction(a, q, true)));
        http.route(conf + "room/checkIn", r -> conference(r, (a, q) -> bookingAction(a, q, false)));
        http.route(conf + "room/borrow", r -> conference(r, this::borrow));
        http.route(conf + "room/borrow/history", r -> conference(r, this::borrowHistory));
        http.route(conf + "room/borrow/cancel", r -> conference(r, this::cancelBorrow));

        http.route("/report/addDayReport", r -> addReport(r, 1));
        http.route("/report/addWeekReport", r -> addReport(r, 2));
        http.route("/report/getReportsByCondition", this::listReports);
        http.route("/report/getReportByRId", this::getReport);
        http.route("/report/delReport", this::deleteReport);

        http.route("/calendarInfo/api/v1/calendar/get", this::calendar);
        http.route("/upload", this::upload);
        http.route("/download", this::download);
        http.route("/list", this::listFiles);
    }

    // ---- micro apps: replies carry a top-level "code", 200 = done ----

    private static Reply appReply(int code, String msg, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        if (msg != null) {
            o.addProperty("msg", msg);
        }
        if (data != null) {
            o.add("data", data);
        }
        return Reply.json(o);
    }

    private JsonObject seedApp(int id) {
        for (JsonElement e : seed.getAsJsonArray("microApps")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The user's apps: at the first call, the seed apps marked "default". */
    private Map<Integer, JsonObject> appsOf(long uid) {
        return myApps.computeIfAbsent(uid, u -> {
            Map<Integer, JsonObject> mine = Collections.synchronizedMap(new LinkedHashMap<Integer, JsonObject>());
            for (JsonElement e : seed.getAsJsonArray("microApps")) {
                JsonObject app = e.getAsJsonObject();
                if (app.has("default") && app.get("default").getAsBoolean()) {
                    mine.put(app.get("id").getAsInt(), profile(mine.size() + 1, false));
                }
            }
            return mine;
        });
    }

    private static JsonObject profile(int order, boolean isNew) {
        JsonObject p = new JsonObject();
        p.addProperty("order", order);
        p.addProperty("isNew", isNew);
        p.addProperty("notifyCnt", 0);
        p.addProperty("status", 0);
        return p;
    }

    private String version(long uid) {
        return String.valueOf(appsVersion.computeIfAbsent(uid, u -> new AtomicInteger(1)).get());
    }

    private void changed(long uid) {
        appsVersion.computeIfAbsent(uid, u -> new AtomicInteger(1)).incrementAndGet();
    }

    /** An app as the lists give it: h5 apps with their page on this server, native ones with their uri. */
    private JsonObject appInfo(JsonObject app) {
        JsonObject o = new JsonObject();
        boolean h5 = "h5".equals(app.get("kind").getAsString());
        o.addProperty("microAppId", app.get("id").getAsInt());
        o.addProperty("name", app.get("name").getAsString());
        o.addProperty("logo", "");
        o.addProperty("url", h5 ? standIn.baseUrl() + app.get("url").getAsString() : app.get("uri").getAsString());
        o.addProperty("desc", app.has("desc") ? app.get("desc").getAsString() : app.get("name").getAsString());
        o.addProperty("notifyType", "count");
        o.addProperty("notifyEliminateType", "click");
        o.addProperty("type", h5 ? "h5" : "native");
        o.addProperty("devAccount", "admin");
        o.addProperty("devOrg", seed.getAsJsonArray("org").get(0).getAsJsonObject().get("name").getAsString());
        return o;
    }

    private Reply listMyApps(Request r) {
        Account a = standIn.caller(r);
        if (a == null) {
            return appReply(NOT_LOGGED_IN, "登录已过期", null);
        }
        JsonObject data = new JsonObject();
        String version = version(a.uid);
        data.addProperty("appsVersion", version);
        JsonArray list = new JsonArray();
        if (!version.equals(r.param("version"))) {
            synchronized (appsOf(a.uid)) {
                for (Integer id : appsOf(a.uid).keySet()) {
                    list.add(appInfo(seedApp(id)));
                }
            }
        }
        data.add("apps", list);
        return appReply(200, null, data);
    }

    private Reply listMyAppProfiles(Request r) {
        Account a = standIn.caller(r);
        if (a == null) {
            return appReply(NOT_LOGGED_IN, "登录已过期", null);
        }
        JsonObject apps = new JsonObject();
        synchronized (appsOf(a.uid)) {
            for (Map.Entry<Integer, JsonObject> e : appsOf(a.uid).entrySet()) {
                apps.add(String.valueOf(e.getKey()), e.getValue());
            }
        }
        JsonObject data = new JsonObject();
        data.add("apps", apps);
        return appReply(200, null, data);
    }

    /** The banner: the user's first app with a count to show; none is code 404. */
    private Reply bannerApp(Request r) {
        Account a = standIn.caller(r);
        if (a == null) {
            return appReply(NOT_LOGGED_IN, "登录已过期", null);
        }
        synchronized (appsOf(a.uid)) {
            for (Map.Entry<Integer, JsonObject> e : appsOf(a.uid).entrySet()) {
                if (e.getValue().get("notifyCnt").getAsInt() > 0) {
                    JsonObject o = appInfo(seedApp(e.getKey()));
                    o.addProperty("notifyCnt", e.getValue().get("notifyCnt").getAsInt());
                    return appReply(200, null, o);
                }
            }
        }
        return appReply(404, "没有推荐的应用", null);
    }

    /** Every seed app, with its status for the user: -1 added, -2 can be added, -3 refused, 0 applied. */
    private Reply listMarketApps(Request r) {
        Account a = standIn.caller(r);
        if (a == null) {
            return appReply(NOT_LOGGED_IN, "登录已过期", null);
        }
        JsonArray list = new JsonArray();
        int order = 0;
        for (JsonElement e : seed.getAsJsonArray("microApps")) {
            JsonObject app = e.getAsJsonObject();
            int id = app.get("id").getAsInt();
            JsonObject o = appInfo(app);
            o.addProperty("order", ++order);
            o.addProperty("cts", 0L);
            o.addProperty("status", appsOf(a.uid).containsKey(id) ? -1
                    : applications.containsKey(a.uid + "/" + id) ? 0 : -2);
            list.add(o);
        }
        JsonObject data = new JsonObject();
        data.add("apps", list);
        return appReply(200, null, data);
    }

    /** Adds an app; one that needs an access grant ("apply" in the seed) is code 410 until granted. */
    private Reply addApp(Request r) {
        Account a = standIn.caller(r);
        if (a == null) {
            return appReply(NOT_LOGGED_IN, "登录已过期", null);
        }
        int id = (int) r.longParam("microAppId", 0);
        JsonObject app = seedApp(id);
        if (app == null) {
            return appReply(404, "应用不存在", null);
        }
        if (app.has("apply") && app.get("apply").getAsBoolean()) {
            return appReply(410, "该应用需要申请权限", null);
        }
        Map<Integer, JsonObject> mine = appsOf(a.uid);
        if (!mine.containsKey(id)) {
            mine.put(id, profile(mine.size() + 1, true));
            changed(a.uid);
        }
        return appReply(200, null, null);
    }

    private Reply deleteApp(Request r) {
        Account a = standIn.caller(r);
        if (a == null) {
            return appReply(NOT_LOGGED_IN, "登录已过期", null);
        }
        if (appsOf(a.uid).remove((int) r.longParam("microAppId", 0)) == null) {
            return appReply(404, "应用不在列表中", null);
        }
        changed(a.uid);
        return appReply(200, null, null);
    }

    /** orders: the app ids in their new order (a JSON array, or its text). */
    private Reply reorderApps(Request r) {
        Account a = standIn.caller(r);
        if (a == null) {
            return appReply(NOT_LOGGED_IN, "登录已过期", null);
        }
        JsonElement orders = r.json().get("orders");
        if (orders != null && orders.isJsonPrimitive()) {
            orders = com.google.gson.JsonParser.parseString(orders.getAsString());
        }
        if (orders == null || !orders.isJsonArray()) {
            return appReply(400, "缺少排序", null);
        }
        Map<Integer, JsonObject> mine = appsOf(a.uid);
        synchronized (mine) {
            Map<Integer, JsonObject> sorted = new LinkedHashMap<Integer, JsonObject>();
            for (JsonElement e : orders.getAsJsonArray()) {
                int id = e.getAsInt();
                if (mine.containsKey(id)) {
                    mine.get(id).addProperty("order", sorted.size() + 1);
                    sorted.put(id, mine.get(id));
                }
            }
            sorted.putAll(mine);
            mine.clear();
            mine.putAll(sorted);
        }
        changed(a.uid);
        return appReply(200, null, null);
    }

    private Reply updateProfile(Request r) {
        Account a = standIn.caller(r);
        if (a == null) {
            return appReply(NOT_LOGGED_IN, "登录已过期", null);
        }
        JsonObject p = appsOf(a.uid).get((int) r.longParam("microAppId", 0));
        if (p == null) {
            return appReply(404, "应用不在列表中", null);
        }
        if (r.param("isNew") != null) {
            p.addProperty("isNew", Boolean.parseBoolean(r.param("isNew")));
        }
        if (r.param("notifyCnt") != null) {
            p.addProperty("notifyCnt", Integer.parseInt(r.param("notifyCnt")));
        }
        return appReply(200, null, null);
    }

    private Reply applyForAccess(Request r) {
        Account a = standIn.caller(r);
        if (a == null) {
            return appReply(NOT_LOGGED_IN, "登录已过期", null);
        }
        int id = (int) r.longParam("microAppId", 0);
        String reason = r.param("reason");
        if (seedApp(id) == null) {
            return appReply(404, "应用不存在", null);
        }
        if (reason == null || reason.trim().isEmpty()) {
            return appReply(400, "请填写申请理由", null);
        }
        applications.put(a.uid + "/" + id, reason);
        StandIn.log("micro app " + id + ": access asked by " + a.uid + ": " + reason);
        return appReply(200, null, null);
    }

    // ---- meeting rooms: HTTP (header u), replies {"rescode":0,...} ----

    private Reply createRoom(Request r) {
        Account a = standIn.state.account(r.uid());
        if (a == null) {
            return Reply.rescode(NOT_LOGGED_IN, "未登录");
        }
        String name = r.param("n");
        if (name == null || name.trim().isEmpty()) {
            return Reply.rescode(17, "会议室名称不能为空");
        }
        int vlid = vlids.incrementAndGet();
        JsonObject room = new JsonObject();
        room.addProperty("vlid", vlid);
        room.addProperty("owner", a.uid);
        room.addProperty("cid", r.longParam("cid", a.cid));
        room.addProperty("type", r.longParam("ty", 0));
        room.addProperty("name", name);
        room.addProperty("logourl", "");
        room.addProperty("limitmode", r.longParam("mode", 0));
        room.addProperty("tag", r.param("tg") == null ? "" : r.param("tg"));
        room.addProperty("bulletin", r.param("tg") == null ? "" : r.param("tg"));
        room.addProperty("cts", System.currentTimeMillis());
        room.addProperty("style", Math.max(1, r.longParam("style", 1)));
        room.addProperty("logo_uts", 0L);
        room.addProperty("thumbnail", "");
        room.addProperty("pwd", r.param("pwd") == null ? "" : r.param("pwd"));
        rooms.put(vlid, room);
        members.put(vlid, new ConcurrentHashMap<Long, Short>());
        JsonObject data = new JsonObject();
        data.addProperty("vlid", vlid);
        return Reply.ok(data);
    }

    /** A room as the client reads it: without its password. */
    private static JsonObject roomInfo(JsonObject room) {
        JsonObject o = room.deepCopy();
        o.remove("pwd");
        o.remove("cid");
        return o;
    }

    private static Reply roomList(List<JsonObject> list) {
        JsonArray out = new JsonArray();
        for (JsonObject room : list) {
            out.add(roomInfo(room));
        }
        JsonObject o = new JsonObject();
        o.addProperty("rescode", 0);
        o.add("data", out);
        return Reply.json(o);
    }

    private Reply myRooms(Request r) {
        long uid = r.uid();
        List<JsonObject> mine = new ArrayList<JsonObject>();
        for (JsonObject room : rooms.values()) {
            if (room.get("owner").getAsLong() == uid) {
                mine.add(room);
            }
        }
        return roomList(mine);
    }

    /** vlids: a JSON array of room ids, or their text. */
    private Reply roomsById(Request r) {
        JsonElement ids = r.json().get("vlids");
        if (ids != null && ids.isJsonPrimitive()) {
            ids = com.google.gson.JsonParser.parseString(ids.getAsString());
        }
        List<JsonObject> found = new ArrayList<JsonObject>();
        if (ids != null && ids.isJsonArray()) {
            for (JsonElement e : ids.getAsJsonArray()) {
                JsonObject room = rooms.get(e.getAsInt());
                if (room != null) {
                    found.add(room);
                }
            }
        } else if (r.param("vlid") != null && rooms.get((int) r.longParam("vlid", 0)) != null) {
            found.add(rooms.get((int) r.longParam("vlid", 0)));
        }
        return roomList(found);
    }

    /** desc: a room number or a part of a room's name. */
    private Reply searchRooms(Request r) {
        String desc = r.param("desc") == null ? "" : r.param("desc").trim();
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject room : rooms.values()) {
            if (!desc.isEmpty() && (room.get("name").getAsString().contains(desc)
                    || room.get("vlid").getAsString().equals(desc))) {
                found.add(room);
            }
        }
        return roomList(found);
    }

    private Reply recommendRooms(Request r) {
        List<JsonObject> all = new ArrayList<JsonObject>(rooms.values());
        int offset = (int) Math.min(all.size(), r.longParam("os", 0));
        int end = (int) Math.min(all.size(), offset + r.longParam("lm", 20));
        JsonArray list = new JsonArray();
        for (JsonObject room : all.subList(offset, end)) {
            list.add(roomInfo(room));
        }
        JsonObject data = new JsonObject();
        data.addProperty("new_offset", end);
        data.add("vlinfo_list", list);
        return Reply.ok(data);
    }

    private Reply queryFavourites(Request r) {
        JsonArray ids = new JsonArray();
        for (Integer vlid : favourites.getOrDefault(r.uid(), Collections.<Integer>emptySet())) {
            ids.add(vlid);
        }
        JsonObject o = new JsonObject();
        o.addProperty("rescode", 0);
        o.add("vlids", ids);
        return Reply.json(o);
    }

    private Reply favourite(Request r, boolean add) {
        int vlid = (int) r.longParam("vlid", 0);
        if (r.uid() == 0 || !rooms.containsKey(vlid)) {
            return Reply.rescode(JOIN_NO_ROOM, "会议室不存在");
        }
        Set<Integer> set = favourites.computeIfAbsent(r.uid(), u -> ConcurrentHashMap.newKeySet());
        if (add) {
            set.add(vlid);
        } else {
            set.remove(vlid);
        }
        return Reply.ok(null);
    }

    // ---- meetings on the IM link ----

    /** PVLJoin {int vlid, int64 uid, str pwd, byte device, int cid}: JoinRes with members and roles. */
    private void join(Link from, unnamed.ProtoPacket p, short svid) {
        int vlid = p.popInt();
        long uid = p.popInt64();
        String pwd = p.popString16();
        JsonObject room = rooms.get(vlid);
        PVLJoinRes res = new PVLJoinRes();
        res.vlid = vlid;
        res.key = "";
        if (room == null || from.uid != uid) {
            res.resCode = JOIN_NO_ROOM;
        } else if (!room.get("pwd").getAsString().isEmpty() && !room.get("pwd").getAsString().equals(pwd)) {
            res.resCode = JOIN_WRONG_PASSWORD;
        } else {
            Map<Long, Short> in = members.get(vlid);
            boolean isNew = !in.containsKey(uid);
            in.put(uid, room.get("owner").getAsLong() == uid ? HOST : in.getOrDefault(uid, AUDIENCE));
            res.resCode = 0;
            res.sid = vlid;
            // the media server: this machine; the media engine's stand-in joins no real one
            res.mp_tcpip = 0x0100007f;
            res.mp_udpip = 0x0100007f;
            res.mp_port = (short) standIn.im.port();
            res.key = standIn.state.newSecret();
            res.members.putAll(in);
            for (Long m : in.keySet()) {
                res.membersDeviceType.put(m, (byte) 1);
            }
            if (isNew) {
                PVLMemberDelta delta = new PVLMemberDelta();
                delta.vlid = vlid;
                delta.adds.add(uid);
                delta.addsDeviceType.put(uid, (byte) 1);
                toOthers(vlid, uid, delta.marshall());
            }
        }
        StandIn.log("meeting " + vlid + ": join " + uid + " -> " + res.resCode);
        from.send(res);
    }

    private void leave(Link from, unnamed.ProtoPacket p, short svid) {
        int vlid = p.popInt();
        long uid = p.popInt64();
        Map<Long, Short> in = members.get(vlid);
        PVLLeaveRes res = new PVLLeaveRes();
        res.vlid = vlid;
        res.uid = uid;
        res.resCode = in != null && in.remove(uid) != null ? 0 : JOIN_NO_ROOM;
        from.send(res);
        if (res.resCode == 0) {
            PVLMemberDelta delta = new PVLMemberDelta();
            delta.vlid = vlid;
            delta.dels.add(uid);
            delta.delsDeviceType.put(uid, (byte) 1);
            toOthers(vlid, uid, delta.marshall());
        }
    }

    /** ApplyRole {int vlid, int64 uid, short role}: granted to a member; every member is told. */
    private void applyRole(Link from, unnamed.ProtoPacket p, short svid) {
        int vlid = p.popInt();
        long uid = p.popInt64();
        short role = p.popShort();
        Map<Long, Short> in = members.get(vlid);
        PVLApplyMeetingRolerRes res = new PVLApplyMeetingRolerRes();
        res.vlid = vlid;
        res.roler = role;
        res.resCode = in != null && in.containsKey(uid) ? 0 : JOIN_NO_ROOM;
        from.send(res);
        if (res.resCode == 0) {
            in.put(uid, role);
            PVLMeetingRolerChange change = new PVLMeetingRolerChange();
            change.vlid = vlid;
            change.rolers.put(uid, role);
            toOthers(vlid, 0, change.marshall());
        }
    }

    /** Bro2Others {int vlid, int64 uid, int seq, bool im, bytes data}: data goes to the room's other members. */
    private void relay(Link from, unnamed.ProtoPacket p, short svid) {
        int vlid = p.popInt();
        long uid = p.popInt64();
        int seq = p.popInt();
        p.popBool();
        byte[] data = p.popBytes();
        Map<Long, Short> in = members.get(vlid);
        PVLBro2OthersRes res = new PVLBro2OthersRes();
        res.vlid = vlid;
        res.seq = seq;
        res.resCode = in != null && in.containsKey(uid) ? 0 : JOIN_NO_ROOM;
        from.send(res);
        if (res.resCode == 0) {
            toOthers(vlid, uid, data);
        }
    }

    private void toOthers(int vlid, long except, byte[] frame) {
        for (Long m : members.getOrDefault(vlid, Collections.<Long, Short>emptyMap()).keySet()) {
            if (m != except) {
                for (Link l : standIn.im.links(m)) {
                    l.send(frame);
                }
            }
        }
    }

    // ---- conference rooms: {"rescode":0,"data":{"code":200,...}}, else data.code and data.message ----

    interface ConferenceCall {
        JsonObject answer(Account caller, Request r) throws Exception;
    }

    private Reply conference(Request r, ConferenceCall call) throws Exception {
        Account a = standIn.caller(r);
        if (a == null) {
            return Reply.rescode(NOT_LOGGED_IN, "登录已过期");
        }
        return Reply.ok(call.answer(a, r));
    }

    private static JsonObject done() {
        JsonObject o = new JsonObject();
        o.addProperty("code", 200);
        return o;
    }

    private static JsonObject refused(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        return o;
    }

    private Reply buildings(Request r) {
        JsonArray list = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("buildings")) {
            JsonObject b = e.getAsJsonObject();
            int min = Integer.MAX_VALUE;
            int max = 0;
            for (JsonObject room : roomsOf(b)) {
                min = Math.min(min, room.get("capacity").getAsInt());
                max = Math.max(max, room.get("capacity").getAsInt());
            }
            JsonObject o = new JsonObject();
            o.addProperty("buildingId", b.get("id").getAsString());
            o.addProperty("buildingName", b.get("name").getAsString());
            o.addProperty("capacityMin", min == Integer.MAX_VALUE ? 0 : min);
            o.addProperty("capacityMax", max);
            list.add(o);
        }
        String version = Integer.toHexString(seed.getAsJsonArray("buildings").toString().hashCode());
        JsonObject result = new JsonObject();
        result.addProperty("version", version);
        if (!version.equals(r.param("version"))) {
            result.add("buildingList", list);
        }
        JsonObject data = done();
        data.add("buildingAllResult", result);
        return Reply.ok(data);
    }

    /** The rooms of a seed building, each with its building, floor and area. */
    private static List<JsonObject> roomsOf(JsonObject building) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonElement f : building.getAsJsonArray("floors")) {
            JsonObject floor = f.getAsJsonObject();
            for (JsonElement e : floor.getAsJsonArray("rooms")) {
                JsonObject room = e.getAsJsonObject().deepCopy();
                room.addProperty("buildingId", building.get("id").getAsString());
                room.addProperty("areaName", building.get("name").getAsString() + " " + floor.get("floor").getAsInt() + "层");
                out.add(room);
            }
        }
        return out;
    }

    private JsonObject room(String roomId) {
        for (JsonElement e : seed.getAsJsonArray("buildings")) {
            for (JsonObject room : roomsOf(e.getAsJsonObject())) {
                if (room.get("id").getAsString().equals(roomId)) {
                    return room;
                }
            }
        }
        return null;
    }

    private static long dayStart(String date) throws Exception {
        Calendar c = Calendar.getInstance();
        c.setTime(date == null ? new java.util.Date() : new SimpleDateFormat("yyyy-MM-dd").parse(date));
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** The free periods of a room in the working day of day (ms at midnight), between its bookings. */
    private List<long[]> freePeriods(String roomId, long day) {
        List<long[]> taken = new ArrayList<long[]>();
        for (JsonObject b : bookings) {
            if (b.get("roomId").getAsString().equals(roomId)) {
                taken.add(new long[]{b.get("startTime").getAsLong(), b.get("endTime").getAsLong()});
            }
        }
        taken.sort((x, y) -> Long.compare(x[0], y[0]));
        List<long[]> free = new ArrayList<long[]>();
        long from = day + DAY_START * 3600000L;
        long end = day + DAY_END * 3600000L;
        for (long[] t : taken) {
            if (t[1] <= from || t[0] >= end) {
                continue;
            }
            if (t[0] > from) {
                free.add(new long[]{from, t[0]});
            }
            from = Math.max(from, t[1]);
        }
        if (from < end) {
            free.add(new long[]{from, end});
        }
        return free;
    }

    private JsonObject findRooms(Account caller, Request r) throws Exception {
        long capMax = r.longParam("capacityMax", 0);
        return freeRooms(r.param("buildingId"), r.param("date"), r.longParam("capacityMin", 0),
                capMax == 0 ? Long.MAX_VALUE : capMax, r.longParam("equip", 0), r.longParam("startTime", 0));
    }

    /** The rooms that meet a borrow request's needs. */
    private JsonObject matchRooms(Account caller, Request r) throws Exception {
        JsonObject b = borrowOf(caller, r.longParam("borrowId", 0));
        if (b == null) {
            return refused(404, "借用记录不存在");
        }
        return freeRooms(b.get("buildingId").getAsString(), b.get("date").getAsString(), b.get("capacityMin").getAsLong(),
                b.get("capacityMax").getAsLong() == 0 ? Long.MAX_VALUE : b.get("capacityMax").getAsLong(),
                b.get("equip").getAsLong(), b.get("startTime").getAsLong());
    }

    /** Rooms of the building with the capacity and the equipment, free at startTime when given. */
    private JsonObject freeRooms(String buildingId, String date, long capMin, long capMax, long equip, long startTime)
            throws Exception {
        long day = dayStart(date);
        JsonArray list = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("buildings")) {
            JsonObject building = e.getAsJsonObject();
            if (buildingId != null && !building.get("id").getAsString().equals(buildingId)) {
                continue;
            }
            for (JsonObject room : roomsOf(building)) {
                int capacity = room.get("capacity").getAsInt();
                int roomEquip = room.has("equip") ? room.get("equip").getAsInt() : 0;
                if (capacity < capMin || capacity > capMax || !equipped(roomEquip, equip)) {
                    continue;
                }
                JsonArray periods = new JsonArray();
                boolean freeAtStart = startTime == 0;
                for (long[] f : freePeriods(room.get("id").getAsString(), day)) {
                    JsonObject o = new JsonObject();
                    o.addProperty("startTime", f[0]);
                    o.addProperty("endTime", f[1]);
                    periods.add(o);
                    freeAtStart |= f[0] <= startTime && startTime < f[1];
                }
                if (periods.size() == 0 || !freeAtStart) {
                    continue;
                }
                JsonObject o = new JsonObject();
                o.addProperty("roomId", room.get("id").getAsString());
                o.addProperty("roomName", room.get("name").getAsString());
                o.addProperty("areaId", room.get("buildingId").getAsString());
                o.addProperty("areaName", room.get("areaName").getAsString());
                o.addProperty("capacity", capacity);
                o.addProperty("equip", roomEquip);
                o.add("freePeriodList", periods);
                list.add(o);
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("hasFreeRoom", list.size() > 0 ? 1 : 0);
        result.add("freeRoomList", list);
        JsonObject data = done();
        data.add("borrowResult", result);
        return data;
    }

    /** The equipment asked for: 0 any, 1 a television, 2 a projector, 12 either. */
    private static boolean equipped(int roomEquip, long asked) {
        return asked == 0 || asked == roomEquip || (asked == 12 && (roomEquip == 1 || roomEquip == 2));
    }

    /** Books roomId from startTime to endTime; a slot that meets another booking is refused. */
    private JsonObject book(Account caller, Request r, boolean seize) {
        String roomId = r.param("roomId");
        JsonObject room = roomId == null ? null : room(roomId);
        long start = r.longParam("startTime", 0);
        long end = r.longParam("endTime", 0);
        String title = r.param("title");
        if (room == null) {
            return refused(404, "会议室不存在");
        }
        if (end <= start) {
            return refused(400, "结束时间须晚于开始时间");
        }
        if (title == null || title.trim().isEmpty()) {
            return refused(400, "请填写会议主题");
        }
        synchronized (bookings) {
            for (JsonObject b : bookings) {
                if (b.get("roomId").getAsString().equals(roomId)
                        && b.get("startTime").getAsLong() < end && start < b.get("endTime").getAsLong()) {
                    return refused(409, room.get("name").getAsString() + " 该时段已被" + b.get("creatorName").getAsString() + "预订");
                }
            }
            JsonObject b = new JsonObject();
            b.addProperty("entryId", standIn.state.newId());
            b.addProperty("roomId", roomId);
            b.addProperty("roomName", room.get("name").getAsString());
            b.addProperty("capacity", room.get("capacity").getAsInt());
            b.addProperty("equip", room.has("equip") ? room.get("equip").getAsInt() : 0);
            b.addProperty("areaName", room.get("areaName").getAsString());
            b.addProperty("startTime", start);
            b.addProperty("endTime", end);
            b.addProperty("title", title);
            b.addProperty("createTime", System.currentTimeMillis());
            b.addProperty("creator", String.valueOf(caller.uid));
            b.addProperty("creatorName", caller.name);
            String[] org = caller.org.split("\\\\");
            b.addProperty("firstDeptName", org.length > 1 ? org[1] : "");
            b.addProperty("mobile", caller.phone);
            b.addProperty("isSeize", seize ? 1 : 0);
            b.addProperty("status", 0);
            b.addProperty("checkInStatus", 0);
            bookings.add(b);
            JsonObject data = done();
            data.addProperty("message", String.valueOf(b.get("entryId").getAsLong()));
            return data;
        }
    }

    /** roomId and date: the room's bookings and free periods that day. */
    private JsonObject roomStatus(Account caller, Request r) throws Exception {
        String roomId = r.param("roomId");
        JsonObject room = roomId == null ? null : room(roomId);
        if (room == null) {
            return refused(404, "会议室不存在");
        }
        long day = dayStart(r.param("date"));
        JsonObject info = new JsonObject();
        info.addProperty("roomId", room.get("id").getAsLong());
        info.addProperty("roomName", room.get("name").getAsString());
        info.addProperty("capacity", room.get("capacity").getAsInt());
        info.addProperty("equip", room.has("equip") ? room.get("equip").getAsInt() : 0);
        info.addProperty("areaName", room.get("areaName").getAsString());
        JsonArray booked = new JsonArray();
        for (JsonObject b : bookings) {
            long start = b.get("startTime").getAsLong();
            if (b.get("roomId").getAsString().equals(roomId) && start >= day && start < day + 86400000L) {
                booked.add(entry(b));
            }
        }
        JsonArray free = new JsonArray();
        for (long[] f : freePeriods(roomId, day)) {
            JsonObject o = new JsonObject();
            o.addProperty("roomId", room.get("id").getAsLong());
            o.addProperty("startTime", f[0]);
            o.addProperty("endTime", f[1]);
            free.add(o);
        }
        JsonObject status = new JsonObject();
        status.add("roomInfo", info);
        status.add("bookedEntryList", booked);
        status.add("freePeriodList", free);
        status.addProperty("statusDay", new SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(day)));
        JsonObject data = done();
        data.add("roomStatusSingleDay", status);
        return data;
    }

    private static JsonObject entry(JsonObject b) {
        JsonObject o = b.deepCopy();
        o.addProperty("roomId", Long.parseLong(b.get("roomId").getAsString()));
        return o;
    }

    /** The caller's bookings that have not ended, soonest first. */
    private JsonObject myBookings(Account caller, Request r) {
        List<JsonObject> mine = new ArrayList<JsonObject>();
        for (JsonObject b : bookings) {
            if (b.get("creator").getAsString().equals(String.valueOf(caller.uid))
                    && b.get("endTime").getAsLong() > System.currentTimeMillis()) {
                mine.add(b);
            }
        }
        mine.sort((x, y) -> Long.compare(x.get("startTime").getAsLong(), y.get("startTime").getAsLong()));
        JsonArray list = new JsonArray();
        for (JsonObject b : mine) {
            list.add(entry(b));
        }
        JsonObject data = done();
        data.add("bookEntryViews", list);
        return data;
    }

    /** Cancels (or checks in to) one of the caller's bookings. */
    private JsonObject bookingAction(Account caller, Request r, boolean cancel) {
        long entryId = r.longParam("entryId", 0);
        for (JsonObject b : bookings) {
            if (b.get("entryId").getAsLong() == entryId) {
                if (!b.get("creator").getAsString().equals(String.valueOf(caller.uid))) {
                    return refused(403, "只能操作自己的预订");
                }
                JsonObject data = done();
                data.addProperty("entryId", entryId);
                if (cancel) {
                    bookings.remove(b);
                    data.addProperty("message", "已取消预订");
                } else {
                    b.addProperty("checkInStatus", 2);
                    data.addProperty("message", "已签到");
                }
                return data;
            }
        }
        return refused(404, "预订不存在");
    }

    /** A request to be lent a room: kept with its needs, for room/match. */
    private JsonObject borrow(Account caller, Request r) throws Exception {
        String buildingId = r.param("buildingId");
        String buildingName = null;
        for (JsonElement e : seed.getAsJsonArray("buildings")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(buildingId)) {
                buildingName = e.getAsJsonObject().get("name").getAsString();
            }
        }
        if (buildingName == null) {
            return refused(404, "大楼不存在");
        }
        JsonObject b = new JsonObject();
        b.addProperty("borrowId", standIn.state.newId() % 1000000000L);
        b.addProperty("uid", caller.uid);
        b.addProperty("userId", r.param("userId"));
        b.addProperty("buildingId", buildingId);
        b.addProperty("buildingName", buildingName);
        b.addProperty("date", r.param("date") == null ? new SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()) : r.param("date"));
        b.addProperty("capacityMin", r.longParam("capacityMin", 0));
        b.addProperty("capacityMax", r.longParam("capacityMax", 0));
        b.addProperty("equip", r.longParam("equip", 0));
        b.addProperty("startTime", r.longParam("startTime", dayStart(b.get("date").getAsString()) + DAY_START * 3600000L));
        b.addProperty("crtTs", System.currentTimeMillis());
        borrows.add(b);
        return done();
    }

    private JsonObject borrowOf(Account caller, long borrowId) {
        for (JsonObject b : borrows) {
            if (b.get("borrowId").getAsLong() == borrowId && b.get("uid").getAsLong() == caller.uid) {
                return b;
            }
        }
        return null;
    }

    private JsonObject borrowHistory(Account caller, Request r) {
        JsonArray list = new JsonArray();
        for (JsonObject b : borrows) {
            if (b.get("uid").getAsLong() == caller.uid) {
                list.add(b);
            }
        }
        JsonObject data = done();
        data.add("borrowList", list);
        return data;
    }

    private JsonObject cancelBorrow(Account caller, Request r) {
        JsonObject b = borrowOf(caller, r.longParam("borrowId", 0));
        if (b == null) {
            return refused(404, "借用记录不存在");
        }
        borrows.remove(b);
        JsonObject data = done();
        data.addProperty("borrowId", b.get("borrowId").getAsLong());
        return data;
    }

    // ---- work reports ----

    private Reply addReport(Request r, int type) {
        Account a = standIn.caller(r);
        if (a == null) {
            return Reply.rescode(NOT_LOGGED_IN, "登录已过期");
        }
        String work = r.param("work");
        String plan = r.param("plan");
        String problem = r.param("problem");
        if (blank(work) && blank(plan) && blank(problem)) {
            return Reply.rescode(2, "汇报内容不能为空");
        }
        long rid = reports.size() + 1L;
        JsonObject report = new JsonObject();
        report.addProperty("rid", rid);
        report.addProperty("type", type);
        report.addProperty("work", blank(work) ? "" : work);
        report.addProperty("plan", blank(plan) ? "" : plan);
        report.addProperty("problem", blank(problem) ? "" : problem);
        report.addProperty("uid", a.uid);
        report.addProperty("username", a.name);
        report.addProperty("date", r.longParam("date", System.currentTimeMillis()));
        report.addProperty("createTime", System.currentTimeMillis());
        report.addProperty("version", String.valueOf(System.currentTimeMillis()));
        synchronized (reports) {
            rid = reports.size() + 1L;
            report.addProperty("rid", rid);
            reports.put(rid, report);
        }
        JsonObject data = new JsonObject();
        data.addProperty("rid", String.valueOf(rid));
        return Reply.ok(data);
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    /**
     * reporterType 0 everyone in the company, 1 mine, 2 my department, 3 sent to me (others'), 4 the
     * reporters given; reportType 0 all, 1 day, 2 week; timeType 0 any, 1 this week, 2 this month,
     * 3 last month; lastRId: the page after that report. Newest first, 20 a page.
     */
    private Reply listReports(Request r) {
        Account a = standIn.caller(r);
        if (a == null) {
            return Reply.rescode(NOT_LOGGED_IN, "登录已过期");
        }
        int reporterType = (int) r.longParam("reporterType", 0);
        int reportType = (int) r.longParam("reportType", 0);
        int timeType = (int) r.longParam("timeType", 0);
        long lastRId = r.longParam("lastRId", 0);
        JsonElement who = r.json().get("reporters");
        if (who != null && who.isJsonPrimitive()) {
            who = com.google.gson.JsonParser.parseString(who.getAsString());
        }
        List<Long> reporters = new ArrayList<Long>();
        if (who != null && who.isJsonArray()) {
            for (JsonElement e : who.getAsJsonArray()) {
                reporters.add(e.getAsLong());
            }
        }
        long[] span = span(timeType);
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject report : reports.values()) {
            Account by = standIn.state.account(report.get("uid").getAsLong());
            long uid = report.get("uid").getAsLong();
            boolean whoOk = reporterType == 1 ? uid == a.uid
                    : reporterType == 2 ? by != null && by.org.equals(a.org)
                    : reporterType == 3 ? uid != a.uid && by != null && by.cid == a.cid
                    : reporterType == 4 ? reporters.contains(uid)
                    : by != null && by.cid == a.cid;
            long date = report.get("date").getAsLong();
            if (whoOk && (reportType == 0 || report.get("type").getAsInt() == reportType)
                    && date >= span[0] && date < span[1] && (lastRId == 0 || report.get("rid").getAsLong() < lastRId)) {
                found.add(report);
            }
        }
        found.sort((x, y) -> Long.compare(y.get("rid").getAsLong(), x.get("rid").getAsLong()));
        JsonArray list = new JsonArray();
        long last = 0;
        for (JsonObject report : found.subList(0, Math.min(20, found.size()))) {
            list.add(report);
            last = report.get("rid").getAsLong();
        }
        JsonObject data = new JsonObject();
        data.addProperty("lastRId", last);
        data.add("reports", list);
        return Reply.ok(data);
    }

    private static long[] span(int timeType) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        if (timeType == 1) {
            c.set(Calendar.DAY_OF_WEEK, c.getFirstDayOfWeek());
            long from = c.getTimeInMillis();
            c.add(Calendar.WEEK_OF_YEAR, 1);
            return new long[]{from, c.getTimeInMillis()};
        } else if (timeType == 2 || timeType == 3) {
            c.set(Calendar.DAY_OF_MONTH, 1);
            if (timeType == 3) {
                c.add(Calendar.MONTH, -1);
            }
            long from = c.getTimeInMillis();
            c.add(Calendar.MONTH, 1);
            return new long[]{from, c.getTimeInMillis()};
        }
        return new long[]{Long.MIN_VALUE, Long.MAX_VALUE};
    }

    /** One report; rescode 1 when it is deleted or never was. */
    private Reply getReport(Request r) {
        if (standIn.caller(r) == null) {
            return Reply.rescode(NOT_LOGGED_IN, "登录已过期");
        }
        JsonObject report = reports.get(r.longParam("rid", 0));
        if (report == null) {
            return Reply.rescode(1, "汇报已删除");
        }
        JsonObject data = new JsonObject();
        data.addProperty("version", report.get("version").getAsString());
        if (!report.get("version").getAsString().equals(r.param("version"))) {
            data.add("report", report);
        }
        return Reply.ok(data);
    }

    private Reply deleteReport(Request r) {
        Account a = standIn.caller(r);
        if (a == null) {
            return Reply.rescode(NOT_LOGGED_IN, "登录已过期");
        }
        JsonObject report = reports.get(r.longParam("rid", 0));
        if (report == null) {
            return Reply.rescode(1, "汇报已删除");
        }
        if (report.get("uid").getAsLong() != a.uid) {
            return Reply.rescode(3, "只能删除自己的汇报");
        }
        reports.remove(report.get("rid").getAsLong());
        return Reply.ok(null);
    }

    // ---- calendar, file transfer ----

    /** cid: a seed calendar that the caller created or attends, with its attendees by name. */
    private Reply calendar(Request r) {
        Account a = standIn.caller(r);
        if (a == null) {
            return Reply.rescode(NOT_LOGGED_IN, "登录已过期");
        }
        long cid = r.longParam("cid", 0);
        for (JsonElement e : seed.getAsJsonArray("calendars")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("id").getAsLong() != cid) {
                continue;
            }
            boolean mine = c.get("creator").getAsLong() == a.uid;
            for (JsonElement at : c.getAsJsonArray("attendees")) {
                mine |= at.getAsLong() == a.uid;
            }
            if (!mine) {
                return Reply.rescode(3, "没有权限查看该日程");
            }
            JsonObject data = c.deepCopy();
            JsonArray names = new JsonArray();
            for (JsonElement at : c.getAsJsonArray("attendees")) {
                names.add(standIn.state.account(at.getAsLong()).name);
            }
            data.add("attendees", names);
            String ver = Integer.toHexString(c.toString().hashCode());
            data.addProperty("ver", ver);
            return Reply.ok(data);
        }
        return Reply.rescode(1, "日程不存在");
    }

    /** POST /upload?path=: stores the body under path; {id, md5, opver: the path's version}. */
    private Reply upload(Request r) throws Exception {
        String path = r.query.get("path");
        if (path == null || path.isEmpty()) {
            return Reply.status(400);
        }
        files.put(path, r.body);
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(r.body)) {
            md5.append(String.format("%02x", b));
        }
        Map<String, Object> o = new HashMap<String, Object>();
        o.put("id", standIn.state.newId());
        o.put("md5", md5.toString());
        o.put("opver", versions.computeIfAbsent(path, p -> new AtomicInteger()).incrementAndGet());
        return Reply.json(o);
    }

    private Reply download(Request r) {
        byte[] body = r.query.get("path") == null ? null : files.get(r.query.get("path"));
        return body == null ? Reply.status(404) : Reply.bytes("application/octet-stream", body);
    }

    /** GET /list?path=/group/G/ (u, ck: a member of G): the names of the files under the folder. */
    private Reply listFiles(Request r) {
        Account a = standIn.caller(r);
        String dir = r.query.get("path");
        java.util.regex.Matcher group = java.util.regex.Pattern.compile("/group/(\\d+)/").matcher(dir == null ? "" : dir);
        if (a == null || !group.matches()
                || !standIn.state.groupMembers.getOrDefault(Long.parseLong(group.group(1)), Set.of()).contains(a.uid)) {
            return Reply.status(403);
        }
        List<String> names = new ArrayList<String>();
        for (String path : new java.util.TreeSet<String>(files.keySet())) {
            if (path.startsWith(dir) && path.indexOf('/', dir.length()) < 0) {
                names.add(path.substring(dir.length()));
            }
        }
        return Reply.json(names);
    }
}

package unnamed;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * 查询群组列表的任务
 */
public class GroupListQueryTask
        implements Runnable {
    /**
     * 群操作回调接口
     */
    private GroupInfoHelper callback = null;
    /**
     * 用户的 uin
     */
    private long uin = 0;
    /**
     * 应用的 id
     */
    private short appId = 0;
    /**
     * 用户的密钥
     */
    private String cookie = null;
    /**
     * 群列表的版本信息
     */
    private String version = null;

    /**
     * 构造方法
     *
     * @param callback 群操作回调接口
     * @param uin      用户的 uin
     * @param appId    应用的 id
     * @param cookie   用户的密钥
     * @param version  群列表的版本信息
     */
    public GroupListQueryTask(GroupInfoHelper callback, long uin, short appId, String cookie, String version) {
        this.callback = callback;
        this.uin = uin;
        this.appId = appId;
        this.cookie = cookie;
        this.version = version;
    }

    @Override
    public void run() {
        queryGroupList();
    }

    /**
     * 查询群组列表
     */
    private void queryGroupList() {
        // Built outside the try, so a failure here propagates out of run() with no callback.
        EnvType envType = this.callback.getSession().getAppInfo().getSession().getEnvType();
        // lets build the url for querying the group list
        String getUrl = ApiUrls.buildUrl(envType, 108);
        try {
            // lets build the body of the request
            JSONObject data = new JSONObject();
            // lets build the json body information for this post
            data.put("u", this.uin);
            // A null version is dropped by org.json, so the body then holds only u.
            data.put("ver", this.version);
            // write some logs
            ImLog.debug("GrpListGetTask.queryGrpList, url=" + getUrl + ", json=" + data.toString() + ", uid="
                    + this.uin);
            FluentHttpRequest.setDebug(true);
            // now lets send the request against server
            String resp = FluentHttpRequest.post(getUrl)
                    .connectTimeout(5000)
                    .readTimeout(5000)
                    .header("Content-Type", "application/json")
                    .header("charset", "utf-8")
                    .header("u", Long.toString(this.uin))
                    .header("ck", this.cookie)
                    .header("ai", Short.toString(this.appId))
                    .header("dt", Byte.valueOf((byte) 1))
                    .send(data.toString()).body();
            if (null != resp) {
                // write some logs
                ImLog.debug("GrpListGetTask.queryGrpList, result=" + resp);
                // definitions
                ArrayList<GroupListItem> groups = new ArrayList<GroupListItem>();
                // lets construct an object of JSON from the resp format
                JsonWrapper wrapper = new JsonWrapper(resp);
                // lets retrieve result code from server
                int res = wrapper.getInt("rescode");
                switch (res) {
                    case 0:
                        // lets retrieve the groups info from response
                        JSONObject jsonQuery = wrapper.getObject("data")
                                .getJsonObject("rooms");
                        // A success without rooms reports code 0, a null list and the version this
                        // task was given.
                        if (null == jsonQuery) {
                            // lets notify the subscriber
                            this.callback.onGroupListResult(0, this.version, null);
                        } else {
                            Iterator<String> it = jsonQuery.keys();
                            long gid = 0;
                            long jts = 0;
                            JSONObject next = null;
                            String gidSrc = null;
                            String name = null;
                            int type = 0;
                            while (it.hasNext()) {
                                gidSrc = it.next();
                                // Keys must be decimal group ids. One non-numeric key throws, and
                                // the whole result becomes code 1 with no list.
                                gid = Long.parseLong(gidSrc);
                                next = jsonQuery.getJSONObject(gidSrc);
                                // jts is declared outside the loop, so the else is needed. Without
                                // it, a room lacking uts would take the previous room's value.
                                if (next.has("uts")) {
                                    jts = next.getLong("uts");
                                } else {
                                    jts = 0;
                                }
                                // type and name are required. org.json throws when either is
                                // missing, which ends in code 1.
                                type = next.getInt("type");
                                name = next.getString("name");
                                // lets allocate the group list item
                                GroupListItem item = new GroupListItem();
                                item.gid = gid;
                                // type is narrowed to its low 16 bits.
                                item.type = (short) type;
                                item.jts = jts;
                                item.name = name;
                                // The list follows the order of keys(), which org.json does not
                                // define.
                                groups.add(item);
                            }
                            // lets extract the version info
                            wrapper = wrapper.getObject("data");
                            // The version is replaced only after every room has parsed, so any
                            // failure above reports the old version.
                            this.version = wrapper.getString("ver");
                            // lets notify the subscriber
                            this.callback.onGroupListResult(0,
                                    this.version, groups);
                        }
                        return;
                    // A non-zero code reports a null list and the unchanged version.
                    default:
                        // lets notify the subscriber
                        this.callback.onGroupListResult(res, this.version, null);
                        return;
                }
            }
        } catch (Exception e) {
            // Any exception, including one from the callback inside the try, ends in code 1 with a
            // null list.
            ImLog.error("GrpListGetTask.queryGrpList, e=" + e.getMessage());
        }
        // lets notify the subscriber
        this.callback.onGroupListResult(1, this.version, null);
    }
}

package unnamed;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询群信息的任务
 */
public class GroupInfoQueryTask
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
     * 群的 id 的缓存列表
     */
    private ConcurrentSet<Long> groupIds = null;
    /**
     * 群的信息
     */
    private HashMap<Long, GroupInfoItem> groupInfos = new HashMap<Long, GroupInfoItem>();

    /**
     * 构造方法
     *
     * @param callback 群操作回调接口
     * @param uin      用户的 uin
     * @param appId    应用的 id
     * @param cookie   用户的密钥
     * @param groupIds 群的 id 的缓存列表
     */
    public GroupInfoQueryTask(GroupInfoHelper callback, long uin, short appId, String cookie,
            ConcurrentSet<Long> groupIds) {
        // groupIds is kept by reference, not copied. buildGroupIdArray clears this same set after
        // reading it.
        this.callback = callback;
        this.uin = uin;
        this.appId = appId;
        this.cookie = cookie;
        this.groupIds = groupIds;
    }

    @Override
    public void run() {
        queryGroupInfo();
    }

    /**
     * 查询群的信息
     */
    private void queryGroupInfo() {
        // lets retrieve the envType from session manager
        EnvType envType = this.callback.getSession().getAppInfo().getSession().getEnvType();
        // lets build the url for querying these group infos
        String getUrl = ApiUrls.buildUrl(envType, 103);
        // lets query the information for these infos
        try {
            // lets build the body of the request
            JSONObject data = new JSONObject();
            // lets build gul information
            data.put("gul", this.buildGroupIdArray());
            // write some logs
            ImLog.debug("GrpInfoGetTask.queryGrpInfo, url=" + getUrl + ", json=" + data.toString()
                    + ", uid=" + this.uin);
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
                    .send(data.toString())
                    .body();
            // A null body falls through to code 1, and the map still holds every requested id
            // mapped to null.
            if (null != resp) {
                // definitions
                int res = 0;
                // write some logs
                ImLog.debug("GrpInfoGetTask.queryGrpInfo, result=" + resp);
                // lets construct an object of JSON from the resp format
                JsonWrapper wrapper = new JsonWrapper(resp);
                // lets retrieve result code from server
                res = wrapper.getInt("rescode");
                switch (res) {
                    case 0:
                        // lets retrieve the array of the data
                        JSONArray jaData = wrapper.getArray("data");
                        // Missing or empty data still reports 0, and the callback then sees only
                        // the null placeholders.
                        if ((null != jaData) && (jaData.length() > 0)) {
                            // definitions
                            GroupInfoItem groupInfo = null;
                            // lets retrieve the group info one by one
                            for (int i = 0; i < jaData.length(); i++) {
                                // lets retrieve the next item
                                wrapper = new JsonWrapper(jaData.getJSONObject(i));
                                // lets construct the item for notify
                                if (null != wrapper) {
                                    String avatarUrl = wrapper.getString("avatarUrl");
                                    long cts = wrapper.getLong("cts");
                                    long uts = wrapper.getLong("uts");
                                    String info = wrapper.getString("info");
                                    String name = wrapper.getString("name");
                                    // lets construct the group information item
                                    groupInfo = new GroupInfoItem();
                                    // Each item is keyed by the id in the response, which
                                    // overwrites its null placeholder. Ids never returned keep
                                    // null, and an id returned twice keeps the last item.
                                    groupInfo.gid = wrapper.getLong("id");
                                    groupInfo.cts = cts;
                                    groupInfo.uts = uts;
                                    groupInfo.avatarUrl = avatarUrl;
                                    groupInfo.name = name;
                                    groupInfo.info = info;
                                    // queryTs is the local clock in milliseconds at parse time,
                                    // not a server value.
                                    groupInfo.queryTs = System.currentTimeMillis();
                                    // The cast keeps the low 16 bits, so a status of 40000 arrives
                                    // as -25536.
                                    groupInfo.status = (short) wrapper.getInt("status");
                                    groupInfo.cid = wrapper.getInt("cid");
                                    // flag is the same fixed value for every parsed item, whatever
                                    // the response holds.
                                    groupInfo.flag = 4095;
                                    this.groupInfos.put(groupInfo.gid, groupInfo);
                                }
                            }
                        }
                        // lets notify the subscriber
                        this.callback.onGroupInfosResult(0, this.groupInfos);
                        return;
                    // A non-zero code passes the map as it is, holding only placeholders.
                    default:
                        // lets notify the subscriber
                        this.callback.onGroupInfosResult(res, this.groupInfos);
                        return;
                }
            }
        } catch (Exception e) {
            // Any exception, including one from the callback inside the try, ends in a report with
            // code 1.
            ImLog.error("GrpInfoGetTask.queryGrpInfo, e=" + e.getMessage());
        }
        // lets notify the subscriber
        this.callback.onGroupInfosResult(1, this.groupInfos);
    }

    /**
     * 构建一个新的群的 id 列表
     *
     * @return 群的 id 列表
     */
    private JSONArray buildGroupIdArray() {
        // Returns null for a null or empty set. org.json then drops the gul key, so the body is
        // {}.
        JSONArray gulArray = null;
        if ((null != this.groupIds) && (!this.groupIds.isEmpty())) {
            try {
                gulArray = new JSONArray();
                // The ids are read and cleared under the helper's lock, which queryGroupInfo adds
                // under, so an id added meanwhile goes to the next task rather than being lost.
                synchronized (this.callback) {
                    // lets force to enum all the group ids
                    Iterator<?> it = (Iterator<?>) this.groupIds.elements();
                    // i is the running index, so the array keeps the set's iteration order with no
                    // gaps.
                    for (int i = 0; it.hasNext(); ++i) {
                        long next = (Long) it.next();
                        // Every requested id gets a null entry first, so ids the server omits still
                        // reach the callback with a null value.
                        this.groupInfos.put(next, null);
                        gulArray.put(i, next);
                    }
                    // lets clear the group id set
                    this.groupIds.clear();
                }
            } catch (JSONException e) {
                // The set is not cleared on this path, since clear() follows the loop.
                // Placeholders already added stay in groupInfos.
                gulArray = null;
                e.printStackTrace();
            }

        }
        return gulArray;
    }
}

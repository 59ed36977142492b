package unnamed;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置群的权限的任务
 */
public class GroupSetPermitsTask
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
     * 群的 id
     */
    private long groupId = 0;
    /**
     * 群的权限标志集合
     */
    private HashMap<String, Boolean> permissions = null;

    /**
     * 构造方法
     *
     * @param callback    群操作回调接口
     * @param uin         用户的 uin
     * @param appId       应用的 id
     * @param cookie      密钥
     * @param groupId     群的 id
     * @param permissions 群的权限标志集合
     */
    public GroupSetPermitsTask(GroupInfoHelper callback, long uin, short appId, String cookie,
            long groupId, HashMap<String, Boolean> permissions) {
        this.callback = callback;
        this.uin = uin;
        this.appId = appId;
        this.cookie = cookie;
        this.groupId = groupId;
        // The map is kept by reference, not copied. Changes by the caller before run() alter both
        // the body and the map handed to the callback.
        this.permissions = permissions;
    }

    @Override
    public void run() {
        setPermits();
    }

    /**
     * 设置群的权限
     */
    private void setPermits() {
        // Built outside the try, so a failure here propagates out of run() with no callback.
        EnvType envType = this.callback.getSession().getAppInfo().getSession().getEnvType();
        // lets build the url for setting the group permissions
        String getUrl = ApiUrls.buildUrl(envType, 112);
        try {
            // lets build the body of the request
            JSONObject data = new JSONObject();
            // lets build gid information
            data.put("g", this.groupId);
            // A null or empty map yields null here, and org.json then drops perm. The body then
            // holds only g and is still sent.
            data.put("perm", this.toJsonObject(this.permissions));
            // write some logs
            ImLog.debug("GrpSetPermitsTask.setGrpPermits, url=" + getUrl + ", json=" + data.toString()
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
                    .send(data.toString()).body();
            if (null != resp) {
                // write some logs
                ImLog.debug("GrpSetPermitsTask.setGrpPermits, result=" + resp);
                // lets construct an object of JSON from the resp format
                JsonWrapper wrapper = new JsonWrapper(resp);
                // lets retrieve result code from server
                int res = wrapper.getInt("rescode");
                // Both branches pass the code through with the same map. The body beyond rescode
                // is not read.
                switch (res) {
                    case 0:
                        // lets notify the subscriber
                        this.callback.onGroupPermitsSetResult(
                                0,
                                this.groupId,
                                this.permissions
                        );
                        return;
                    default:
                        // lets notify the subscriber
                        this.callback.onGroupPermitsSetResult(res, this.groupId, this.permissions);
                        return;
                }
            }
        } catch (Exception e) {
            // Any exception ends in a report with code 1. If the callback itself threw, that makes
            // a second report.
            ImLog.error("GrpSetPermitsTask.setGrpPermits, e=" + e.getMessage());
        }
        // lets notify the subscriber
        this.callback.onGroupPermitsSetResult(
                1,
                this.groupId,
                this.permissions
        );
    }

    /**
     * 构造 JSON 对象
     *
     * @param permits 权限集合
     * @return 构造的 JSON 对象
     */
    private JSONObject toJsonObject(HashMap<String, Boolean> permits) {
        // Returns null for a null or empty map, rather than an empty object.
        JSONObject jsonObjResult = null;
        if ((null != permits) && (!permits.isEmpty())) {
            try {
                jsonObjResult = new JSONObject();
                Iterator<String> it = permits.keySet().iterator();
                for (; it.hasNext(); ) {
                    String key = it.next();
                    // A key mapped to null goes through put(String, Object) and is dropped, so it
                    // does not appear in the body.
                    jsonObjResult.put(key, permits.get(key));
                }
            } catch (JSONException e) {
                // On a JSON error the whole object is discarded, so the request goes out without
                // perm.
                jsonObjResult = null;
                e.printStackTrace();
            }

        }
        return jsonObjResult;
    }
}

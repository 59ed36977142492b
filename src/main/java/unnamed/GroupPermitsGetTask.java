package unnamed;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * 获取群的权限的任务
 */
public class GroupPermitsGetTask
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
     * 群的权限的版本
     */
    private String version = null;

    /**
     * 构造方法
     *
     * @param callback 群的回调接口
     * @param uin      用户的 uin
     * @param appId    应用的 id
     * @param cookie   用户的密钥
     * @param groupId  群的 id
     * @param version  群的权限的版本
     */
    public GroupPermitsGetTask(GroupInfoHelper callback, long uin, short appId, String cookie, long groupId, String version) {
        // Only stores the arguments; nothing is sent until run(), which does the whole request on
        // the calling thread.
        this.callback = callback;
        this.uin = uin;
        this.appId = appId;
        this.cookie = cookie;
        this.groupId = groupId;
        this.version = version;
    }

    @Override
    public void run() {
        fetchPermits();
    }

    /**
     * 获取群的权限
     */
    private void fetchPermits() {
        // The address and URL are built outside the try, so a failure here propagates out of run()
        // and no callback is made.
        EnvType envType = this.callback.getSession().getAppInfo().getSession().getEnvType();
        // lets build the url for querying the group permissions
        String getUrl = ApiUrls.buildUrl(envType, 113);
        // lets query the permissions of this group
        try {
            // lets build the body of the request
            JSONObject data = new JSONObject();
            // lets build gid information
            data.put("g", this.groupId);
            data.put("u", this.uin);
            // With org.json, putting a null version removes the key, so the body then carries only
            // g and u.
            data.put("ver", this.version);
            // write some logs
            ImLog.debug("GrpGetPermitsTask.getGrpPermits, url=" + getUrl + ", json=" + data.toString()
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
            // A null body skips to the trailing callback with code 1.
            if (null != resp) {
                // write some logs
                ImLog.debug("GrpGetPermitsTask.getGrpPermits, result=" + resp);
                // lets construct an object of JSON from the resp format
                JsonWrapper wrapper = new JsonWrapper(resp);
                // lets retrieve result code from server
                int res = wrapper.getInt("rescode");
                // Only rescode 0 is parsed. Any other code is passed through with null permits and
                // the version this task was given.
                switch (res) {
                    case 0:
                        // lets retrieve information of permissions
                        wrapper = wrapper.getObject("data");
                        JsonWrapper permsWrapper = wrapper.getObject("perm");
                        // A success without perm still reports code 0, with null permits and the
                        // unchanged version.
                        if (null == permsWrapper) {
                            // lets notify the subscriber
                            this.callback.onGroupPermitsGetResult(0, this.groupId,
                                    null, this.version);
                        } else {
                            // definitions
                            HashMap<String, Boolean> permits = new HashMap<String, Boolean>();
                            Iterator<?> it = permsWrapper.keys();
                            String key = null;
                            // lets enum the keys of the permissions
                            while (it.hasNext()) {
                                key = (String) it.next();
                                permits.put(key, permsWrapper.getBoolean(key));
                            }
                            // lets retrieve the version info
                            this.version = wrapper.getString("ver");
                            // lets notify the subscriber
                            this.callback.onGroupPermitsGetResult(0, this.groupId,
                                    permits, this.version);
                        }
                        // Returning here keeps the trailing code-1 callback from firing as well.
                        return;
                    default:
                        // lets notify the subscriber
                        this.callback.onGroupPermitsGetResult(res, this.groupId, null, this.version);
                        return;
                }
            }
        } catch (Exception e) {
            // Any exception ends here and leads to a report with code 1. If the callback itself
            // threw inside the try, that makes a second report.
            ImLog.error("GrpGetPermitsTask.getGrpPermits, e=" + e.getMessage());
        }
        // lets notify the subscriber
        this.callback.onGroupPermitsGetResult(1, this.groupId, null,
                this.version);
    }
}

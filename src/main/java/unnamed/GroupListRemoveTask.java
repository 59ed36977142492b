package unnamed;

import org.json.JSONObject;

/**
 * 将群从群列表中移除的任务
 */
public class GroupListRemoveTask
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
     * 构造方法
     *
     * @param callback 群操作回调接口
     * @param uin      用户的 uin
     * @param appId    应用的 id
     * @param cookie   用户的密钥
     * @param groupId  群的 id
     */
    public GroupListRemoveTask(GroupInfoHelper callback, long uin, short appId, String cookie, long groupId) {
        // Stores the arguments only; the request is made when run() is called.
        this.callback = callback;
        this.uin = uin;
        this.appId = appId;
        this.cookie = cookie;
        this.groupId = groupId;
    }

    @Override
    public void run() {
        // Built outside the try, so a failure here propagates out of run() with no callback.
        EnvType envType = this.callback.getSession().getAppInfo().getSession().getEnvType();
        // lets build the url for removing the group from the list
        String setUrl = ApiUrls.buildUrl(envType, 110);
        try {
            // lets build the body of the request
            JSONObject body = new JSONObject();
            // lets build the json body information for this post
            body.put("g", this.groupId);
            body.put("u", this.uin);
            // appId goes in the body as a number as well as in the ai header as a string.
            body.put("ai", this.appId);
            // write some logs
            ImLog.debug("GrpListRemoveTask.run, url=" + setUrl + ", json=" + body.toString() + ", uid="
                    + this.uin);
            FluentHttpRequest.setDebug(true);
            // now lets send the request against server
            String resp = FluentHttpRequest.post(setUrl)
                    .connectTimeout(5000)
                    .readTimeout(5000)
                    .header("Content-Type", "application/json")
                    .header("charset", "utf-8")
                    .header("u", Long.toString(this.uin))
                    .header("ck", this.cookie)
                    .header("ai", Short.toString(this.appId))
                    .header("dt", Byte.valueOf((byte) 1))
                    .send(body.toString()).body();
            // Every outcome, code 0 included, is reported through onGroupListRemoveResult with the
            // group id. The body beyond rescode is not read.
            if (null != resp) {
                // definitions
                int res = 0;
                // write some logs
                ImLog.debug("GrpListRemoveTask.run, result=" + resp);
                // lets construct an object of JSON from the resp format
                JsonWrapper wrapper = new JsonWrapper(resp);
                // lets retrieve result code from server
                res = wrapper.getInt("rescode");
                // lets notify the subscriber
                this.callback.onGroupListRemoveResult(res, this.groupId);
                return;
            }
        } catch (Exception e) {
            // Any exception ends in a report with code 1. If the callback itself threw, that makes
            // a second report.
            ImLog.error("GrpListRemoveTask.run, e=" + e.getMessage());
        }
        // lets notify the subscriber
        this.callback.onGroupListRemoveResult(1, this.groupId);
    }
}

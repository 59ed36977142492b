package unnamed;

import org.json.JSONObject;

/**
 * 查询用户加入群的时间戳的任务
 */
public class GroupJoinJtsQueryTask
        implements Runnable {
    /**
     * 聊天消息的处理接口
     */
    private HistoryMsgHelper callback = null;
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
     * 拉取历史消息的基础接口
     */
    private PullHistoryMsgBaseTask listener = null;

    /**
     * 构造方法
     *
     * @param callback 聊天消息的处理接口
     * @param uin      用户的 uin
     * @param appId    应用的 id
     * @param cookie   用户的密钥
     * @param groupId  群的 id
     * @param listener 拉取历史消息的基础接口
     */
    public GroupJoinJtsQueryTask(HistoryMsgHelper callback, long uin, short appId, String cookie,
            long groupId, PullHistoryMsgBaseTask listener) {
        // listener is not used here except to be passed back unchanged in every callback.
        this.callback = callback;
        this.uin = uin;
        this.appId = appId;
        this.cookie = cookie;
        this.groupId = groupId;
        this.listener = listener;
    }

    @Override
    public void run() {
        queryJoinJts();
    }

    /**
     * 查询用户加入群的时间戳
     */
    private void queryJoinJts() {
        // lets retrieve the envType from session manager
        EnvType envType = this.callback.getListener().getAppInfo().getSession().getEnvType();
        // lets build the url for querying the join timestamp
        String getUrl = ApiUrls.buildUrl(envType, 115);
        // lets query the join timestamp
        try {
            // lets build the body of the request
            JSONObject data = new JSONObject();
            // lets build the group and user information
            data.put("g", this.groupId);
            // The body names the caller's own uin as u, matching the u header.
            data.put("u", this.uin);
            // write some logs
            ImLog.debug("GrpJoinJtsQueryTask.queryGrpJts, url=" + getUrl + ", json=" + data.toString()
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
            // A null body falls through to the trailing callback with code 1 and jts 0.
            if (null != resp) {
                // write some logs
                ImLog.debug("GrpJoinJtsQueryTask.queryGrpJts, result=" + resp);
                // lets construct an object of JSON from the resp format
                JsonWrapper wrapper = new JsonWrapper(resp);
                // lets retrieve result code from server
                int res = wrapper.getInt("rescode");
                // Code 0 carries a timestamp only when data is present. Without data, the break
                // leads to a report of code 0 with jts 0.
                switch (res) {
                    case 0: {
                        // lets retrieve the join timestamp from the server
                        wrapper = wrapper.getObject("data");
                        if (null != wrapper) {
                            long jts = wrapper.getLong("jts");
                            // lets notify the subscriber
                            this.callback.handleLastSeqResult(
                                    0,
                                    this.groupId, jts, this.listener
                            );
                            // Returning here keeps the shared callback below from firing a second
                            // time.
                            return;
                        }
                    }
                    break;
                    default:
                        break;
                }
                // lets notify the subscriber
                this.callback.handleLastSeqResult(res, this.groupId, 0L, this.listener);
                // lets return directly
                return;
            }
        } catch (Exception e) {
            // Any exception, including one from handleLastSeqResult inside the try, leads to a
            // report with code 1 and jts 0.
            ImLog.error("GrpInfoGetTask.queryGrpJts, e=" + e.getMessage());
        }
        // lets notify the subscriber
        this.callback.handleLastSeqResult(1,
                this.groupId, 0L, this.listener);
    }
}

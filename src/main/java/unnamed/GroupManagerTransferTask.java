package unnamed;

import org.json.JSONObject;

/**
 * 群管理权转移的任务
 */
public class GroupManagerTransferTask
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
     * 新的管理员的 uin
     */
    private long newManagerUin = 0;

    /**
     * 构造方法
     *
     * @param callback      群组操作接口
     * @param uin           用户的 uin
     * @param appId         应用的 id
     * @param cookie        用户的密钥
     * @param groupId       群的 id
     * @param newManagerUin 新的管理员的 uin
     */
    public GroupManagerTransferTask(GroupInfoHelper callback, long uin, short appId, String cookie,
            long groupId, long newManagerUin) {
        // Stores the arguments only; the transfer is requested when run() is called.
        this.callback = callback;
        this.uin = uin;
        this.appId = appId;
        this.cookie = cookie;
        this.groupId = groupId;
        this.newManagerUin = newManagerUin;
    }

    @Override
    public void run() {
        transferManager();
    }

    /**
     * 转移群管理权
     */
    private void transferManager() {
        // Built outside the try, so a failure here propagates out of run() with no callback.
        EnvType envType = this.callback.getSession().getAppInfo().getSession().getEnvType();
        // lets build the url for transferring the group manager
        String getUrl = ApiUrls.buildUrl(envType, 114);
        try {
            // lets build the body of the request
            JSONObject data = new JSONObject();
            // lets build the json body information for this post
            data.put("g", this.groupId);
            // Here u is the new manager's uin. The caller's uin appears only in the u header.
            data.put("u", this.newManagerUin);
            // write some logs
            ImLog.debug("GrpManagerTransferTask.transferGrpManager, url=" + getUrl + ", json=" + data.toString()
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
            // A null body falls through to the trailing callback with code 1.
            if (null != resp) {
                // definitions
                int res = 0;
                // write some logs
                ImLog.debug("GrpManagerTransferTask.transferGrpManager, result=" + resp);
                // lets construct an object of JSON from the resp format
                JsonWrapper wrapper = new JsonWrapper(resp);
                // lets retrieve result code from server
                res = wrapper.getInt("rescode");
                // Both branches pass the code through unchanged with the same group and new
                // manager. The body beyond rescode is not read.
                switch (res) {
                    case 0:
                        // lets notify the subscriber
                        this.callback.onGroupManagerTransferResult(
                                0, this.groupId, this.newManagerUin
                        );
                        return;
                    default:
                        // lets notify the subscriber
                        this.callback.onGroupManagerTransferResult(res, this.groupId, this.newManagerUin);
                        return;
                }
            }
        } catch (Exception e) {
            // Any exception ends in a report with code 1. If the callback inside the try threw,
            // that makes a second report.
            ImLog.error("GrpManagerTransferTask.transferGrpManager, e=" + e.getMessage());
        }
        // lets notify the subscriber
        this.callback.onGroupManagerTransferResult(
                1,
                this.groupId,
                this.newManagerUin
        );
    }
}

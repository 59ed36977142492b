package unnamed;

import org.json.JSONObject;

/**
 * 设置群的信息的任务
 */
public class GroupInfoSetTask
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
     * 群的名称
     */
    private String name = null;
    /**
     * 群的介绍
     */
    private String introduction = null;
    /**
     * 群的头像的 url 地质
     */
    private String avatar = null;
    /**
     * 用于指示群信息的字段的掩码
     */
    private int fieldMask = 0;

    /**
     * 构造方法
     *
     * @param callback     群组操作接口
     * @param uin          用户的 uin
     * @param appId        应用的 id
     * @param cookie       用户的密钥
     * @param groupId      群的 id
     * @param name         群的名称
     * @param introduction 群的介绍
     * @param avatar       群的头像
     * @param fieldMask    标识群的字段属性的掩码
     */
    public GroupInfoSetTask(GroupInfoHelper callback, long uin, short appId, String cookie, long groupId,
            String name, String introduction, String avatar, int fieldMask) {
        // Stores the arguments only. Name, introduction and avatar are kept even when their mask
        // bits are off, and all three are echoed to the callback.
        this.callback = callback;
        this.uin = uin;
        this.appId = appId;
        this.cookie = cookie;
        this.groupId = groupId;
        this.name = name;
        this.introduction = introduction;
        this.avatar = avatar;
        this.fieldMask = fieldMask;
    }

    @Override
    public void run() {
        // Built outside the try, so a failure here leaves run() by exception with no callback.
        EnvType envType = this.callback.getSession().getAppInfo().getSession().getEnvType();
        // lets build the url for updating the group information
        String setUrl = ApiUrls.buildUrl(envType, 102);
        try {
            // lets build the body of the request
            JSONObject body = new JSONObject();
            // lets build the json body information for this post
            body.put("g", this.groupId);
            // bit 1: name, bit 2: introduction, bit 4: avatar
            if ((this.fieldMask & 1) != 0) {
                // For example, fieldMask 5 (1|4) sends g, n and a but no in, and fieldMask 0 sends
                // only g. A selected value that is null is dropped by org.json, so its key is
                // absent.
                body.put("n", this.name);
            }
            if ((this.fieldMask & 2) != 0) {
                body.put("in", this.introduction);
            }
            if ((this.fieldMask & 4) != 0) {
                body.put("a", this.avatar);
            }
            // write some logs
            ImLog.debug("GrpInfoSetTask.run, url=" + setUrl + ", json=" + body.toString() + ", uid="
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
            // Only rescode is read. Whatever its value, it goes to the callback with the values
            // this task was given.
            if (null != resp) {
                // definitions
                int res = 0;
                // write some logs
                ImLog.debug("GrpInfoSetTask.run, result=" + resp);
                // lets construct an object of JSON from the resp format
                JsonWrapper wrapper = new JsonWrapper(resp);
                // lets retrieve result code from server
                res = wrapper.getInt("rescode");
                // lets notify the subscriber
                this.callback.onGroupInfoUpdateResult(
                        res,
                        this.groupId,
                        this.name,
                        this.introduction,
                        this.avatar,
                        this.fieldMask
                );
                // Returning here keeps the trailing code-1 callback from firing too.
                return;
            }
        } catch (Exception e) {
            // Any exception ends in a report with code 1. If the callback above threw, that makes
            // a second report.
            ImLog.error("GrpInfoSetTask.run, e=" + e.getMessage());
        }
        // lets notify the subscriber
        this.callback.onGroupInfoUpdateResult(
                1,
                this.groupId,
                this.name,
                this.introduction,
                this.avatar,
                this.fieldMask
        );
    }
}

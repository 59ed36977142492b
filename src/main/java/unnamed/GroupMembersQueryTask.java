package unnamed;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * 查询群组成员的任务
 */
public class GroupMembersQueryTask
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
     * 群成员列表的版本
     */
    private String version = null;
    /**
     * 标记查询结果是否带详情信息
     */
    private boolean detailed = true;

    /**
     * 构造方法
     *
     * @param callback 群操作回调接口
     * @param uin      用户的 uin
     * @param appId    应用的 id
     * @param cookie   用户的密钥
     * @param groupId  群的 id
     * @param version  群成员列表的版本
     */
    public GroupMembersQueryTask(GroupInfoHelper callback, long uin, short appId,
            String cookie, long groupId, String version) {
        // detailed stays true unless setDetailed is called. It is only passed through to every
        // callback.
        this.callback = callback;
        this.uin = uin;
        this.appId = appId;
        this.cookie = cookie;
        this.groupId = groupId;
        this.version = version;
    }

    /**
     * 设置群成员查询结果是否使用详细回调接口
     *
     * @param detailed 是否使用详细回调接口
     */
    public void setDetailed(boolean detailed) {
        // Takes effect only if called before run(), which reads it when reporting.
        this.detailed = detailed;
    }

    @Override
    public void run() {
        queryMembers();
    }

    /**
     * 查询群成员
     */
    private void queryMembers() {
        EnvType envType = this.callback.getSession().getAppInfo().getSession().getEnvType();
        // lets build the url for querying these group members
        String getUrl = ApiUrls.buildUrl(envType, 105);
        // Declared outside the try so the failure callback can still pass it. An exception after a
        // match in the loop reports code 1 with true.
        boolean isMember = false;
        try {
            // lets build the body of the request
            JSONObject data = new JSONObject();
            // lets build the json body information for this post
            data.put("g", this.groupId);
            // A null version is dropped by org.json, so the body then holds only g.
            data.put("ver", this.version);
            // write some logs
            ImLog.debug("GrpMembersGetTask.queryGrpMembers, url=" + getUrl + ", json=" + data.toString()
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
            // ensure the returned result is acceptable
            if (null != resp) {
                // write some logs
                ImLog.debug("GrpMembersGetTask.queryGrpMembers, result=" + resp);
                // lets construct an object of JSON from the resp format
                JsonWrapper wrapper = new JsonWrapper(resp);
                // lets retrieve result code from server
                int res = wrapper.getInt("rescode");
                switch (res) {
                    case 0:
                        // lets retrieve the members from server return data
                        wrapper = wrapper.getObject("data");
                        JsonWrapper membersWrapper = wrapper.getObject("members");
                        // A success without members reports code 0, false, a null list and the
                        // version this task was given.
                        if (null == membersWrapper) {
                            // lets notify the subscriber
                            this.callback.onGroupMembersResult(0, this.groupId,
                                    this.version, false, null, this.detailed);
                        } else {
                            // definitions
                            String key = null;
                            // lets init the iterator for enum
                            Iterator<?> it = membersWrapper.keys();
                            // definitions
                            ArrayList<GroupMemberItem> members = new ArrayList<GroupMemberItem>();
                            long memberUin = 0;
                            GroupMemberItem groupMember = null;
                            // lets enum each member for member list
                            while (it.hasNext()) {
                                key = (String) it.next();
                                // Each key must parse as a long. A non-numeric key throws, and the
                                // whole result becomes code 1.
                                memberUin = Long.parseLong(key);
                                // lets retrieve the member information's json object
                                JsonWrapper jwMember = membersWrapper.getObject(key);
                                // lets retrieve the item from json object
                                long jts = jwMember.getLong("jts");
                                String roleStr = jwMember.getString("role");
                                // now lets allocate the member item and insert it into the members
                                // group set
                                groupMember = new GroupMemberItem();
                                groupMember.memberUid = this.groupId;
                                groupMember.joinTs = memberUin;
                                groupMember.role = jts;
                                groupMember.nick = roleStr;
                                // now lets check if this is the current user
                                if ((groupMember.joinTs == this.uin)) {
                                    isMember = true;
                                }
                                // lets insert this member into the group set
                                members.add(groupMember);
                            }
                            // lets retrieve the version information from server
                            this.version = wrapper.getString("ver");
                            // lets notify the handler for group information
                            this.callback.onGroupMembersResult(0, this.groupId,
                                    this.version, isMember, members, this.detailed);
                        }
                        // lets return directly
                        return;
                    // A non-zero code reports false and a null list with the unchanged version.
                    default:
                        break;
                }
                // lets notify the subscriber
                this.callback.onGroupMembersResult(res, this.groupId, this.version, false, null,
                        this.detailed);
                return;
            }
        } catch (Exception e) {
            // Any exception, including one from the callback inside the try, ends in a report with
            // code 1.
            ImLog.error("GrpMembersGetTask.queryGrpMembers, e=" + e.getMessage());
        }
        // lets notify the subscriber
        this.callback.onGroupMembersResult(1, this.groupId, this.version,
                isMember, null, this.detailed);
    }
}

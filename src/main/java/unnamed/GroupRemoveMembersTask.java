package unnamed;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 从群列表中删除群成员的任务
 */
public class GroupRemoveMembersTask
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
     * 被删除的用户的 uin 的列表
     */
    private ArrayList<Long> memberUins = null;

    /**
     * 构造方法
     *
     * @param callback   群操作回调接口
     * @param uin        用户的 uin
     * @param appId      应用的 id
     * @param cookie     用户的密钥
     * @param groupId    群的 id
     * @param memberUins 被删除的用户的 uin 的列表
     */
    public GroupRemoveMembersTask(GroupInfoHelper callback, long uin, short appId, String cookie,
                                  long groupId, ArrayList<Long> memberUins) {
        this.callback = callback;
        this.uin = uin;
        this.appId = appId;
        this.cookie = cookie;
        this.groupId = groupId;
        // The list is copied, so later changes by the caller alter neither the request nor the
        // list echoed to the callback. A null list becomes empty, which sends ul as [] rather than
        // omitting it.
        if (null != memberUins) {
            this.memberUins = new ArrayList<>(memberUins);
        } else {
            this.memberUins = new ArrayList<>();
        }
    }

    @Override
    public void run() {
        removeMembers();
    }

    /**
     * 删除群成员
     */
    private void removeMembers() {
        // Built outside the try, so a failure here propagates out of run() with no callback.
        EnvType envType = this.callback.getSession().getAppInfo().getSession().getEnvType();
        // lets build the url for removing these group members
        String getUrl = ApiUrls.buildUrl(envType, 106);
        try {
            // lets build the body of the request
            JSONObject data = new JSONObject();
            // lets build gid information
            data.put("g", this.groupId);
            // The same copied list is sent here and later handed to the callback, so both always
            // match.
            data.put("ul", this.toJsonArray(this.memberUins));
            // write some logs
            ImLog.debug("GrpRemoveMembersTask.removeGrpMembers, url=" + getUrl + ", json=" + data.toString()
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
                ImLog.debug("GrpRemoveMembersTask.removeGrpMembers, result=" + resp);
                // lets construct an object of JSON from the resp format
                JsonWrapper wrapper = new JsonWrapper(resp);
                // lets retrieve result code from server
                int res = wrapper.getInt("rescode");
                // Both branches pass the code through with the copied list. The body beyond
                // rescode is not read.
                switch (res) {
                    case 0:
                        // lets notify the subscriber
                        this.callback.onGroupMemberDeleteResult(
                                0,
                                this.groupId,
                                this.memberUins
                        );
                        return;
                    default:
                        // lets notify the subscriber
                        this.callback.onGroupMemberDeleteResult(res, this.groupId, this.memberUins);
                        return;
                }
            }
        } catch (Exception e) {
            // Any exception ends in a report with code 1. If the callback itself threw, that makes
            // a second report.
            ImLog.error("GrpRemoveMembersTask.removeGrpMembers, e=" + e.getMessage());
        }
        // lets notify the subscriber
        this.callback.onGroupMemberDeleteResult(1,
                this.groupId, this.memberUins);
    }

    /**
     * 构建 JSON 数组
     *
     * @param uins 用户的 uin 的列表
     * @return 包含这些 uin 的 JSON 数组
     */
    private JSONArray toJsonArray(ArrayList<Long> uins) {
        // jaResult is set before the loop, so an exception partway through returns a partly filled
        // array, not null.
        JSONArray jaResult = null;
        try {
            jaResult = new JSONArray();
            for (Long uin : uins) {
                jaResult.put(uin);
            }
        } catch (Exception e) {
            ImLog.error("GrpRemoveMembersTask.createJsonArray, ex=" + e.getMessage());
        }
        return jaResult;
    }
}

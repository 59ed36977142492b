/*
 * Adds users to a group. The constructor copies the uid list, and addGroupMembers posts the group
 * id and that list to type 107. On rescode 0, it removes each uid listed in the server's
 * "failedlist" from the copy and hands the rest to listener.onGroupMemberAddResult with code 0.
 * Any other rescode, a null body or an exception reports code 1 with the list as it stands.
 */
package unnamed;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GrpAddMembersTask implements Runnable {


    private GroupInfoHelper listener = null;
    private long uid = 0;
    private short appId = 0;
    private String cookie = null;
    private long groupId = 0;
    private ArrayList<Long> memberUids = null;

    public GrpAddMembersTask(GroupInfoHelper listener, long uid, short appId, String cookie, long groupId,
                             ArrayList<Long> userList) {
        this.listener = listener;
        this.uid = uid;
        this.appId = appId;
        this.cookie = cookie;
        this.groupId = groupId;
        // Copying keeps later changes to the caller's list out of the request and the reported
        // result. A null list becomes empty, so the request then sends "ul": [].
        if (userList != null) {
            this.memberUids = new ArrayList<Long>(userList);
        } else {
            this.memberUids = new ArrayList<Long>();
        }
    }

    @Override
    public void run() {
        addGroupMembers();
    }

    private void addGroupMembers() {

        String url = ApiUrls.buildUrl(listener.getSession().getAppInfo().getSession().getEnvType(), 107);

        try {
            JSONObject json = new JSONObject();
            json.put("g", this.groupId);
            json.put("ul", toJsonArray(this.memberUids));

            ImLog.debug("GrpAddMembersTask.addGrpMembers, url=" + url + ", json=" + json.toString()
                    + ", uid=" + this.uid);

            // The "dt" header is the fixed byte 1 in the group tasks, whereas the delete tasks
            // send their deviceType.
            FluentHttpRequest.setDebug(true);
            FluentHttpRequest request = FluentHttpRequest.post(url).connectTimeout(5000)
                    .readTimeout(5000)
                    .header("Content-Type", "application/json").header("charset", "utf-8")
                    .header("u", Long.toString(this.uid))
                    .header("ck", this.cookie).header("ai", Short.toString(this.appId))
                    .header("dt", (byte) 1)
                    .send(json.toString());
            String content = request.body();
            if (content != null) {
                ImLog.debug("GrpAddMembersTask.addGrpMembers, result=" + content);

                JsonWrapper jobj = new JsonWrapper(content);
                int rescode = jobj.getInt("rescode");
                // A non-zero rescode is not passed on; it falls through to the code 1 report.
                if (rescode == 0) {
                    JSONArray arr = jobj.getArray("failedlist");
                    if (arr != null && arr.length() > 0) {
                        for (int i = 0; i < arr.length(); i++) {
                            // Removal uses Long.valueOf so that remove(Object) is called, not
                            // remove(int index). Example: with list [5, 8] and failedlist [8],
                            // remove(Long 8) leaves [5], while remove(8) would look for index 8
                            // and throw. Only the first copy of a duplicated uid is removed.
                            long fuid = arr.getLong(i);
                            if (this.memberUids.contains(fuid)) {
                                this.memberUids.remove(Long.valueOf(fuid));
                            }
                        }
                    }
                    this.listener.onGroupMemberAddResult(0, this.groupId, this.memberUids);
                    return;
                }
            }
        } catch (Exception ex) {
            ImLog.error("GrpAddMembersTask.addGrpMembers, e=" + ex.getMessage());
        }
        // If an exception stops the failedlist loop partway, the list reported here is already
        // partly reduced.
        this.listener.onGroupMemberAddResult(1, this.groupId, this.memberUids);
    }

    /**
     * Produces one JSON number per uid, in list order.
     */
    private JSONArray toJsonArray(ArrayList<Long> userList) {
        JSONArray json = null;
        try {
            json = new JSONArray();
            for (Long user : userList) {
                json.put(user);
            }
        } catch (Exception ex) {
            ImLog.error("GrpAddMembersTask.createJsonArray, ex=" + ex.getMessage());
        }
        return json;
    }
}

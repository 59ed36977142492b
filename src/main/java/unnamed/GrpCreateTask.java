/*
 * Creates a group. createGroup posts the creator uid and a copy of the member list to type 101. On
 * rescode 0, it reads data.guid as the new group id and passes it to listener.onGroupCreateResult
 * with code 0; every other outcome reports code 1 with group id 0.
 */
package unnamed;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GrpCreateTask implements Runnable {


    private GroupInfoHelper listener = null;
    private long uid = 0;
    private short appId = 0;
    private String cookie = null;
    private ArrayList<Long> memberUids = null;

    public GrpCreateTask(GroupInfoHelper listener, long uid, short appId, String cookie, ArrayList<Long> userList) {
        this.listener = listener;
        this.uid = uid;
        this.appId = appId;
        this.cookie = cookie;
        // userList must be non-null, because the ArrayList copy constructor throws on null; unlike
        // GrpAddMembersTask, there is no empty fallback.
        this.memberUids = new ArrayList<Long>(userList);
    }

    @Override
    public void run() {
        createGroup();
    }

    private void createGroup() {
        String url = ApiUrls.buildUrl(listener.getSession().getAppInfo().getSession().getEnvType(), 101);

        try {
            JSONObject json = new JSONObject();
            json.put("u", this.uid);
            json.put("ul", toJsonArray(this.memberUids));

            ImLog.debug("GrpCreateTask.createGroup, url=" + url + ", json=" + json.toString()
                    + ", uid=" + this.uid);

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
                ImLog.debug("GrpCreateTask.createGroup, result=" + content);

                JsonWrapper jobj = new JsonWrapper(content);
                int rescode = jobj.getInt("rescode");
                // A non-zero rescode is not forwarded; it ends in the code 1 report below.
                if (rescode == 0) {
                    JsonWrapper dataobj = jobj.getObject("data");
                    // The new group's id comes from the "guid" field inside the "data" object.
                    long groupId = dataobj.getLong("guid");
                    this.listener.onGroupCreateResult(0, groupId, this.memberUids);
                    return;
                }
            }
        } catch (Exception ex) {
            ImLog.error("GrpCreateTask.createGroup, e=" + ex.getMessage());
        }
        // Group id 0 goes with code 1, since no id was read; the member list is returned
        // unchanged.
        this.listener.onGroupCreateResult(1, 0, this.memberUids);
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

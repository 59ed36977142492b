/*
 * Makes the caller leave a group. exitGroup posts the group id and the caller's uid to type 111.
 * It passes the server rescode, with the group id, to listener.onGroupExitResult. A null body or
 * an exception reports code 1.
 */
package unnamed;

import org.json.JSONObject;

public class GrpExitTask implements Runnable {

    private GroupInfoHelper listener = null;
    private long uid = 0;
    private short appId = 0;
    private String cookie = null;
    /**
     * Sent as "g" and reported back in every result call.
     */
    private long groupId;

    public GrpExitTask(GroupInfoHelper listener, long uid, short appId, String cookie, long groupId) {
        this.listener = listener;
        this.uid = uid;
        this.appId = appId;
        this.cookie = cookie;
        this.groupId = groupId;
    }

    @Override
    public void run() {
        exitGroup();
    }

    private void exitGroup() {
        // Type 111 resolves to the non-file base plus "/ginfo/api/v1/occupant/exit".
        String url = ApiUrls.buildUrl(listener.getSession().getAppInfo().getSession().getEnvType(), 111);

        try {
            JSONObject json = new JSONObject();
            json.put("g", this.groupId);
            json.put("u", this.uid);

            ImLog.debug("GrpExitTask.exitGroup, url=" + url + ", json=" + json.toString()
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
                ImLog.debug("GrpExitTask.exitGroup, result=" + content);

                JsonWrapper jobj = new JsonWrapper(content);
                int rescode = jobj.getInt("rescode");
                // Both branches forward the rescode itself, because 0 is passed as 0.
                if (rescode == 0) {
                    this.listener.onGroupExitResult(0, this.groupId);
                } else {
                    this.listener.onGroupExitResult(rescode, this.groupId);
                }
                return;
            }
        } catch (Exception ex) {
            ImLog.error("GrpExitTask.exitGroup, e=" + ex.getMessage());
        }
        // A null body or an exception reports code 1, the same as a server rescode of 1.
        this.listener.onGroupExitResult(1, this.groupId);
    }
}

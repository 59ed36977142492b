/*
 * Deletes a group. destroyGroup posts the group id and the caller's uid to type 104. It passes the
 * server rescode, with the group id, to listener.onGroupDestroyResult. A null body or an exception
 * reports code 1 instead.
 */
package unnamed;

import org.json.JSONObject;

public class GrpDestroyTask implements Runnable {


    private GroupInfoHelper listener = null;
    private long uid = 0;
    private short appId = 0;
    private String cookie = null;
    /**
     * The only per-request value besides uid; it is both sent as "g" and reported back.
     */
    private long groupId;

    public GrpDestroyTask(GroupInfoHelper listener, long uid, short appId, String cookie, long groupId) {
        this.listener = listener;
        this.uid = uid;
        this.appId = appId;
        this.cookie = cookie;
        this.groupId = groupId;
    }

    @Override
    public void run() {
        destroyGroup();
    }

    private void destroyGroup() {
        // Type 104 resolves to the non-file base plus "/ginfo/api/v1/del".
        String url = ApiUrls.buildUrl(listener.getSession().getAppInfo().getSession().getEnvType(), 104);

        try {
            JSONObject json = new JSONObject();
            json.put("g", this.groupId);
            json.put("u", this.uid);

            ImLog.debug("GrpDestroyTask.destroyGroup, url=" + url + ", json=" + json.toString()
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
                ImLog.debug("GrpDestroyTask.destroyGroup, result=" + content);

                JsonWrapper jobj = new JsonWrapper(content);
                int rescode = jobj.getInt("rescode");
                // Both branches forward the rescode itself, because 0 is passed as 0.
                if (rescode == 0) {
                    this.listener.onGroupDestroyResult(0, this.groupId);
                } else {
                    this.listener.onGroupDestroyResult(rescode, this.groupId);
                }
                return;
            }
        } catch (Exception ex) {
            ImLog.error("GrpCreateTask.createGroup, e=" + ex.getMessage());
        }
        // A null body or an exception reports code 1, which cannot be told apart from a server
        // rescode of 1.
        this.listener.onGroupDestroyResult(1, this.groupId);
    }
}

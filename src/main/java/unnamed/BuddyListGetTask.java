/*
 * Fetches the user's friend roster from the user-info service, sending the last known version, and
 * parses it into roster items for onBuddyListRes. Each entry becomes either a RosterItem in a save
 * list or a uid in a delete list, and the server's new version travels with the lists. A nonzero
 * rescode, an exception or a parse error reports 1 with the old version and null lists. A missing
 * data object reports 0 with the old version and null lists.
 */
package unnamed;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BuddyListGetTask extends UInfoTimedTask{
    private UInfoManager listener = null;
    private long uid = 0;
    private short appId = 0;
    private String cookie = null;
    private String version = null;

    public BuddyListGetTask(UInfoManager listener, long uid, short appId, String cookie,
                            String version) {
        super("BuddyListGetTask");
        this.listener = listener;
        this.uid = uid;
        this.appId = appId;
        this.cookie = cookie;
        this.version = version;
    }

    public void run() {
        int rescode;

        super.run();

        String url = UInfoApiUrls.buildUrl(this.listener.getSdk().getAppInfo().getEnvType(), 1);

        try {
            JSONObject json = new JSONObject();
            json.put("u", uid);

            // A null or empty version sends the number 0 under ver instead of a string; e.g.
            // version "" gives {"u":uid,"ver":0}.
            if(this.version != null && !TextUtils.isEmpty(this.version)){
                json.put("ver", this.version);
            }else{
                json.put("ver", 0);
            }

            SdkLog.info("BuddyListGetTasks.run, url=" + url +
                    ", json=" + json.toString() +
                    ", uid=" + uid);
            FluentHttpRequest.setDebug(true);

            String result = FluentHttpRequest.post(url).connectTimeout(5000).readTimeout(5000)
                    .header("Content-Type", "application/json")
                    .header("charset", "utf-8")
                    .header("u", Long.toString(uid))
                    .header("ck", cookie)
                    .header("ai", Short.toString(this.appId))
                    .header("dt", Integer.toString(1))
                    .send(json.toString())
                    .body();
            if (result == null) {
                SdkLog.info("BuddyListGetTasks.run, result=" + result);
                return;
            }
            SdkLog.info("BuddyListGetTasks.run, result=" + result);
            JsonWrapper resJson = new JsonWrapper(result);
            rescode = resJson.getInt("rescode");
            if (rescode != 0) {
                listener.onBuddyListRes(1, this.version, (ArrayList) null, (ArrayList) null);
                return;
            }
            // From here rescode is 0; an absent data object still counts as success but carries no
            // lists.
            JSONObject data = resJson.getJsonObject("data");
            if (data == null) {
                listener.onBuddyListRes(0, this.version, (ArrayList) null, (ArrayList) null);
                return;
            }
            // This local shadows the field, so the success callback gets the server's version
            // while the fallbacks use the caller's; a data object without ver makes getString
            // throw and the catch reports 1.
            String version = data.getString("ver");

            JSONArray array = data.optJSONArray("rosters");
            // Both lists stay null when rosters is absent or empty, so the callback receives null
            // rather than empty lists in that case.
            ArrayList<RosterItem> saveLst = null;
            ArrayList<Long> deleteLst = null;
            if (array != null && array.length() > 0) {
                saveLst = new ArrayList();
                deleteLst = new ArrayList();
                for (int x = 0; x < array.length(); x++) {
                    JSONObject tmp = array.getJSONObject(x);
                    JsonWrapper itemJson = new JsonWrapper(tmp);
                    if (itemJson != null) {
                        RosterItem buddy = new RosterItem();
                        buddy.uid = itemJson.getLong("uid");
                        buddy.nick = itemJson.getString("name");
                        buddy.remark = itemJson.getString("remark");
                        buddy.star = itemJson.getInt("star");
                        buddy.jsonExt = itemJson.getString("extend");
                        // A code matching none of the three RosterStatus values leaves
                        // buddy.status untouched, yet the item still lands in one of the two
                        // lists.
                        int status = itemJson.getInt("status");
                        if (status == RosterStatus.DELETED.getCode()) {
                            buddy.status = RosterStatus.DELETED;
                        } else if (status == RosterStatus.BLACKLIST.getCode()) {
                            buddy.status = RosterStatus.BLACKLIST;
                        } else if (status == RosterStatus.NORMAL.getCode()) {
                            buddy.status = RosterStatus.NORMAL;
                        }

                        // status 3 entries go to the delete list instead of being saved
                        if (status == 3) {
                            deleteLst.add(Long.valueOf(buddy.uid));
                        } else {
                            saveLst.add(buddy);
                        }
                    }

                }

            }

            // rescode is 0 here; the lists may both be null if the server sent no rosters.
            listener.onBuddyListRes(rescode, version, saveLst, deleteLst);

            return;
        } catch (Exception e) {
            SdkLog.error("BuddyListGetTask.run, e=" + e);
            e.printStackTrace();
        }
        // Only the catch reaches this line, because every path through the try ends in a return.
        listener.onBuddyListRes(1, this.version, (ArrayList) null, (ArrayList) null);
    }
}

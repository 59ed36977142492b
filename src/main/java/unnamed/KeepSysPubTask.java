/*
 * Sends one keep-alive POST for a system public-account session and reports the outcome to the
 * PubInfoHelper listener through onSubscribeSysPubRes. run posts {"su": sessionUid, "u": uid},
 * with the uid, cookie, appId and msgType also sent as headers. It then passes back the server's
 * rescode, or 1 when no body arrives or any step throws.
 */
package unnamed;

import org.json.JSONObject;

public class KeepSysPubTask implements Runnable
{
    private PubInfoHelper listener = null;
    private long sessionUid = 0;
    private long uid = 0;
    private short appId = 0;
    private byte msgType = 0;
    private String cookie = null;
    private int retries = 0;

    public KeepSysPubTask(PubInfoHelper listener, long sessionUid, long uid,
                         short appId, byte msgType, String cookie)
    {
        this.listener = listener;
        this.sessionUid = sessionUid;
        this.uid = uid;
        this.appId = appId;
        this.msgType = msgType;
        this.cookie = cookie;
    }

    @Override
    public void run()
    {
        sendKeep(sessionUid);
    }

    private void sendKeep(long sessionUid)
    {
        try
        {
            // The environment from the listener's hub decides which base URL PubApiUrl returns for
            // endpoint 108.
            EnvType env = listener.getPubManager().getClient().getHub().getEnvType();
            String url = PubApiUrl.getUrl(env, 108);

            JSONObject oJson = new JSONObject();
            oJson.put("su", sessionUid);
            oJson.put("u", uid);

            FluentHttpRequest.setKeepAlive(true);
            String result = FluentHttpRequest.post(url).readTimeout(5000).connectTimeout(5000).header("Content-Type", "application/json")
                    .header("charset", "utf-8").header("u", Long.toString(uid)).header(
                    "ck", cookie).header("ai", Short.toString(appId)).header("dt",
                    Byte.toString(msgType)).send(oJson.toString()).body();
            PubLog.info("KeepSysPubTask.keep, url=" + url + ", json=" + oJson.toString() + ", uid=" + uid + ", result=" + result);

            // A non-null body returns early with the server's rescode. Only a null body or a
            // caught exception reaches the fallback call below, which passes 1.
            if (result != null)
            {
                JsonWrapper oJsonWrapper = new JsonWrapper(result);
                int rescode = oJsonWrapper.getInt("rescode");

                listener.onSubscribeSysPubRes(rescode, sessionUid);

                return;
            }
        }
        catch (Exception e)
        {
            PubLog.debug("KeepSysPubTask.keep, ex=" + e.toString());
        }

        listener.onSubscribeSysPubRes(1, sessionUid);
    }
}

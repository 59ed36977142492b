/*
 * Pairs a request method with an on* result method for each public-account operation. Request
 * methods gather pub type, hub port and login token, then post a task to TaskScheduler. The
 * matching on* method turns the task's rescode into store events and a listener call. Two pull
 * timestamps in memory and a per-pub prefs timestamp let list and menu requests be answered from
 * PubDBService while recent.
 */
package unnamed;

import android.text.TextUtils;

import java.util.ArrayList;

/**
 * Handles public-account info, menu, subscription, star and store requests for its PubMgr (which
 * creates it as its pub-op manager). Each call schedules a
 * task. Results come back through the on* methods and reach the client listener through Runnables
 * posted on the EventBus.
 */
public class PubInfoHelper {
    /**
     * Package-private; tasks reach the client and hub through getPubManager, as ClickPubMenuTask
     * does to choose its URL environment.
     */
    PubMgr pubManager = null;
    /**
     * Time of the last successful subscribe list pull.
     */
    private long lastPullTime = 0;
    /**
     * Time of the last successful system list pull.
     */
    private long lastSysPullTime = 0;

    public PubInfoHelper(PubMgr m) {
        pubManager = m;
    }

    public PubMgr getPubManager() {
        return pubManager;
    }

    /**
     * The device type is fixed at 1 here, unlike queryPubMenu, which takes it from the caller.
     */
    public void pullPubInfo(long pub, long pubType, short appid, String token) {
        PullPubInfoTask task = new PullPubInfoTask(this, pub, pubType, appid, (byte) 1, token);
        TaskScheduler.getInstance().post(task);
    }

    /**
     * A successful pull with info posts PubInfoEvent and then PubInfoResultEvent; a failure or
     * null info posts only the result event, which carries the rescode.
     */
    public void onPullPubInfoRes(int rescode, long pub, PubInfoItem info) {
        if (rescode == 0 && info != null) {
            PubInfoEvent evt = new PubInfoEvent(info);
            EventBus.getInstance().post(evt);
        }
        PubInfoResultEvent evt = new PubInfoResultEvent(pubManager, rescode, pub, info);
        EventBus.getInstance().post(evt);
    }

    public void queryPubMenu(long pub, long pubType, short appid, byte deviceType, String token) {
        // A per-pub prefs key that onPubMenuRes writes after a non-empty menu reply; a missing key
        // reads as 0, which skips the cache.
        long timestamp = PubPrefs.getInstance().getLong("pub_menu_query_stamp_" + pub, 0);
        // Example: a stamp written 4000 ms ago gives 4000 < 10000, so the stored menu is replayed
        // with rescode 0 and no task runs. At 12000 ms, or when the DAO returns null, the server
        // is asked again.
        if (timestamp != 0 && System.currentTimeMillis() - timestamp < 10000) {
            ArrayList<PubPayload> result = PubDBService.getInstance().getPayloadDao().getMenu(pub);
            if (result != null) {
                PubLog.info("PubInfoHelper.queryPubMenu, queryStamp < 10 sec");
                this.postPubMenu(0, pub, result);
                return;
            }
        }
        PullPubMenuTask task = new PullPubMenuTask(this, pub, pubType, appid, deviceType, token);
        TaskScheduler.getInstance().post(task);
    }

    public void clickPubMenu(long pub, String key, long pubType, short appid, byte deviceType, String token) {
        ClickPubMenuTask task = new ClickPubMenuTask(this, pub, key, pubType, appid, deviceType, token);
        TaskScheduler.getInstance().post(task);
    }

    /**
     * A nonzero rescode and an empty or null body both reach the listener with a null menu. Only a
     * non-empty body goes to PubMenuCacheEvent, and that branch does not call the listener from
     * here.
     */
    public void onPubMenuRes(int rescode, long pub, String result) {
        if (rescode != 0) {
            //获取公众号menu失败
            this.postPubMenu(rescode, pub, null);
        } else if (result != null && !TextUtils.isEmpty(result)) {
            PubMenuCacheEvent evt = new PubMenuCacheEvent(pubManager, pub, result);
            EventBus.getInstance().post(evt);
            //Update timestamp
            PubPrefs.applyEdits(PubPrefs.getInstance().editLong("pub_menu_query_stamp_" + pub, System.currentTimeMillis()));
        } else {
            //明确返回公众号没menu
            this.postPubMenu(rescode, pub, null);
        }
    }

    /**
     * menu receives the subUid and key the action that ClickPubMenuTask was built with.
     */
    public void onClickPubMenuRes(int rescode, long menu, String key) {
        dispatchClickPubMenuRes(rescode, menu, key);
    }

    /**
     * The hub port and login token are read at call time, so a token change affects only later
     * calls.
     */
    public void subscribePub(long pub) { //新加关注的公众号， 发送请求到服务器
        long pubType = pubManager.getPubUid();
        short appid = pubManager.getClient().getHub().getPort();
        String token = LoginSession.getInstance().getToken();
        SubscribePubTask task = new SubscribePubTask(this, pub, pubType, appid, (byte) 1, token);
        TaskScheduler.getInstance().post(task);
    }

    public void unsubscribePub(long pub) {
        long pubType = pubManager.getPubUid();
        short appid = pubManager.getClient().getHub().getPort();
        String token = LoginSession.getInstance().getToken();
        UnsubscribePubTask task = new UnsubscribePubTask(this, pub, pubType, appid, (byte) 1, token);
        TaskScheduler.getInstance().post(task);
    }

    /**
     * On success, SubscribeEvent is posted with 2, the same value pullSubscribeList reads from the
     * cache, and a forced server pull refreshes the list. The listener gets the rescode either
     * way.
     */
    public void onSubscribeRes(int rescode, long pub) {
        if (rescode == 0) {
            SubscribeEvent evt = new SubscribeEvent(pub, 2);
            EventBus.getInstance().post(evt);
            this.pullSubscribeList(pubManager.getPubUid(), true);
        }
        final int r = rescode;
        final long p = pub;
        EventBus.getInstance().post(new Runnable() {
            @Override
            public void run() {
                pubManager.getClient().getListener().onSubscribeRes(r, p);
            }
        });
    }

    /**
     * Unlike onSubscribeRes, success triggers no list refresh; only UnsubscribeEvent and the
     * listener call follow.
     */
    public void onUnsubscribeRes(int rescode, long pub) {
        if (rescode == 0) {
            UnsubscribeEvent evt = new UnsubscribeEvent(pub);
            EventBus.getInstance().post(evt);
        }
        final int r = rescode;
        final long p = pub;
        EventBus.getInstance().post(new Runnable() {
            @Override
            public void run() {
                pubManager.getClient().getListener().onUnsubscribeRes(r, p);
            }
        });
    }

    public void pullSubscribeList(long pubType, boolean fromServer) {
        // A pubType of 0 is answered at once with rescode 1 and a null list, without touching the
        // cache or the network.
        if (pubType == 0) {
            this.postSubscribeList(1, null);
            return;
        }
        // The cache is used only when fromServer is false and a successful pull happened under an
        // hour (3600000 ms) ago. For example, 30 minutes after a pull, the type-2 rows from
        // PubDBService are returned with rescode 0.
        if (!fromServer && lastPullTime != 0 && System.currentTimeMillis() - lastPullTime < 3600000) {
            ArrayList<PubCacheEntry> res = PubDBService.getInstance().getCacheDao().getSubscribesByType(2);
            this.postSubscribeList(0, res);
        }
        else {
            // The saved version, or null when none is stored, goes to the task along with the hub
            // port and login token.
            String version = PubPrefs.getInstance().getString("subscribe_list_version", null);
            short appid = pubManager.getClient().getHub().getPort();
            String token = LoginSession.getInstance().getToken();
            PullSubscribeListTask task = new PullSubscribeListTask(this, pubType, appid, (byte) 1, token, version);
            TaskScheduler.getInstance().post(task);
        }
    }

    /**
     * Only rescode 0 with a non-null list refreshes lastPullTime and posts SubscribeListEvent
     * before the listener call. Rescode 0 with a null list is passed on as 0 with null.
     */
    public void onPullSubscribeListRes(int rescode, String version, ArrayList<PubCacheEntry> pubs) {
        PubLog.info("PubInfoHelper.onPullSubscribeListRes, res=" + rescode + ", size=" + (pubs == null ? 0 : pubs.size()));
        if (rescode == 0 && pubs != null) {
            lastPullTime = System.currentTimeMillis();
            SubscribeListEvent evt = new SubscribeListEvent(pubManager, version, pubs);
            EventBus.getInstance().post(evt);
            this.postSubscribeList(0, pubs);
        } else {
            this.postSubscribeList(rescode, null);
        }
    }

    /**
     * Follows pullSubscribeList but uses its own timestamp, prefs version key and cache type 1.
     */
    public void pullSysPubList(long pubType, boolean fromServer) {
        if (pubType == 0) {
            this.postSysPubList(1, null);
            return;
        }
        if (!fromServer && lastSysPullTime != 0 && System.currentTimeMillis() - lastSysPullTime < 3600000) {
            ArrayList<PubCacheEntry> res = PubDBService.getInstance().getCacheDao().getSubscribesByType(1);
            this.postSysPubList(0, res);
        } else {
            String version = PubPrefs.getInstance().getString("sys_pub_list_version", null);
            short appid = pubManager.getClient().getHub().getPort();
            String token = LoginSession.getInstance().getToken();
            PullSysPubListTask task = new PullSysPubListTask(this, pubType, appid, (byte) 1, token, version);
            TaskScheduler.getInstance().post(task);
        }
    }

    /**
     * Same rules as onPullSubscribeListRes, but updates lastSysPullTime and posts SysPubListEvent.
     */
    public void onPullSysPubListRes(int rescode, String version, ArrayList<PubCacheEntry> pubs) {
        PubLog.info("PubInfoHelper.onPullSysPubListRes, res=" + rescode + ", size=" + (pubs == null ? 0 : pubs.size()));
        if (rescode == 0 && pubs != null) {
            lastSysPullTime = System.currentTimeMillis();
            SysPubListEvent evt = new SysPubListEvent(pubManager, version, pubs);
            EventBus.getInstance().post(evt);
            this.postSysPubList(0, pubs);
        } else {
            this.postSysPubList(rescode, null);
        }
    }

    /**
     * Builds KeepSysPubTask from the same inputs that subscribePub gives SubscribePubTask.
     */
    public void starPub(long pub) {
        long pubType = pubManager.getPubUid();
        short appid = pubManager.getClient().getHub().getPort();
        String token = LoginSession.getInstance().getToken();
        KeepSysPubTask task = new KeepSysPubTask(this, pub, pubType, appid, (byte) 1, token);
        TaskScheduler.getInstance().post(task);
    }

    /**
     * The UnkeepSysPubTask counterpart of starPub, with identical arguments.
     */
    public void unstarPub(long pub) {
        long pubType = pubManager.getPubUid();
        short appid = pubManager.getClient().getHub().getPort();
        String token = LoginSession.getInstance().getToken();
        UnkeepSysPubTask task = new UnkeepSysPubTask(this, pub, pubType, appid, (byte) 1, token);
        TaskScheduler.getInstance().post(task);
    }

    /**
     * On success, SubscribeEvent is posted with 1 and a forced system list pull follows, matching
     * the type-1 cache read in pullSysPubList.
     */
    public void onSubscribeSysPubRes(int rescode, long pub) {
        if (rescode == 0) {
            SubscribeEvent evt = new SubscribeEvent(pub, 1);
            EventBus.getInstance().post(evt);
            this.pullSysPubList(pubManager.getPubUid(), true);
        }
        final int r = rescode;
        final long p = pub;
        EventBus.getInstance().post(new Runnable() {
            @Override
            public void run() {
                pubManager.getClient().getListener().onSubscribeSysPubRes(r, p);
            }
        });
    }

    /**
     * As with onUnsubscribeRes, success posts only UnsubscribeEvent, with no list refresh.
     */
    public void onUnsubscribeSysPubRes(int rescode, long pub) {
        if (rescode == 0) {
            UnsubscribeEvent evt = new UnsubscribeEvent(pub);
            EventBus.getInstance().post(evt);
        }
        final int r = rescode;
        final long p = pub;
        EventBus.getInstance().post(new Runnable() {
            @Override
            public void run() {
                pubManager.getClient().getListener().onUnsubscribeSysPubRes(r, p);
            }
        });
    }

    /**
     * Used for both cached and fresh results, which both arrive with rescode 0.
     */
    public void postSubscribeList(int rescode, ArrayList<PubCacheEntry> pubs) {
        final int l = rescode;
        final ArrayList<PubCacheEntry> k = pubs;
        EventBus.getInstance().post(new Runnable() {
            @Override
            public void run() {
                pubManager.getClient().getListener().onSubscribeList(l, k);
            }
        });
    }

    public void postSysPubList(int rescode, ArrayList<PubCacheEntry> pubs) {
        final int l = rescode;
        final ArrayList<PubCacheEntry> k = pubs;
        EventBus.getInstance().post(new Runnable() {
            @Override
            public void run() {
                pubManager.getClient().getListener().onSysPubList(l, k);
            }
        });
    }


    /**
     * menus is null for failures and empty menus; a cache hit in queryPubMenu passes the DAO list
     * through directly.
     */
    public void postPubMenu(int rescode, long pub, ArrayList<PubPayload> menus) {
        final int evt = rescode;
        final long p = pub;
        final ArrayList<PubPayload> k = menus;
        EventBus.getInstance().post(new Runnable() {
            @Override
            public void run() {
                pubManager.getClient().getListener().onPubMenu(evt, p, k);
            }
        });
    }

    public void dispatchClickPubMenuRes(int rescode, long menu, String key) {
        final int evt = rescode;
        final long p = menu;
        final String k = key;
        EventBus.getInstance().post(new Runnable() {
            @Override
            public void run() {
                pubManager.getClient().getListener().onClickPubMenu(evt, p, k);
            }
        });
    }

    /**
     * stored picks StarSysPubTask, otherwise UnstarSysPubTask; both take the same arguments.
     */
    public void setStoredSysPub(long pub, boolean stored) {
        long pubType = pubManager.getPubUid();
        short appid = pubManager.getClient().getHub().getPort();
        String token = LoginSession.getInstance().getToken();
        if (stored) {
            StarSysPubTask task = new StarSysPubTask(this, pubType, appid, token, (byte) 1, pub);
            TaskScheduler.getInstance().post(task);
        } else {
            UnstarSysPubTask task = new UnstarSysPubTask(this, pubType, appid, token, (byte) 1, pub);
            TaskScheduler.getInstance().post(task);
        }
    }

    /**
     * SubscribeFlagEvent is posted only on success, but the cached entry is always read and
     * reported to the listener with the rescode.
     */
    public void onSetSubscribeState(int rescode, long pub, boolean flag) {
        if (rescode == 0) {
            SubscribeFlagEvent evt = new SubscribeFlagEvent(pub, flag);
            EventBus.getInstance().post(evt);
        }
        PubCacheEntry entry = PubDBService.getInstance().getCacheDao().getSubscribe(pub);
        // size carries the flag, 1 when flag is true and 0 otherwise. It is set on the object the
        // DAO returned even when rescode is nonzero.
        entry.size = flag ? 1 : 0;
        EventBus.getInstance().post(new Runnable() {
            @Override
            public void run() {
                pubManager.getClient().getListener().onStoreState(rescode, entry);
            }
        });
    }
}

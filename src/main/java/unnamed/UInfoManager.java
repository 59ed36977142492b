/*
 * Keeps the user-info state of one logged-in account and routes every request through two queues.
 * Requests that need the server become task objects posted to TaskScheduler, while database writes
 * and all listener notifications are posted to the per-manager UInfoWorker. Server replies come
 * back through the onXxxRes methods, which update the in-memory caches, queue database tasks and
 * notify the registered UInfoCallback listeners. init must succeed before the roster, user-info
 * and config tables can be read. The loggedIn flag guards some of those reads, and reset tears the
 * state down again.
 */
package unnamed;

import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Registers itself for connection events in the constructor, so a successful onLoginRes is what
 * drives init and the first round of queries. Most public methods lock on this manager.
 * onRemarkRes, onStarRes, onUpdateSelfRes, updateExtendInfo, applyConfigs, updateConfigs and the
 * corp callbacks do not lock, but they call locked helpers.
 */
public class UInfoManager implements ConnectionListener {

    private UInfoEntry sdk = null;
    private long uid = 0;
    private short platform = 0;
    private String cookie = null;
    /**
     * Created once per manager and passed into createDatabase and UploadPortraitFileTask. reset
     * releases it, but the field is never replaced.
     */
    private UInfoWorker taskQueue = null;
    // 通讯录读取时间
    private long lastBuddyQueryTime = 0;
    // 读取UInfo时间
    private ConcurrentHashMap<Long, Long> uinfoFetchTimes = new ConcurrentHashMap<Long, Long>();
    // UInfo缓存，uid, item
    private ConcurrentHashMap<Long, UInfoItem> uinfoCache = new ConcurrentHashMap<Long, UInfoItem>();
    // 查询频繁时间表
    private ConcurrentHashMap<Long, Long> recentQueryTimes = new ConcurrentHashMap<Long, Long>();
    // 查询时，等待合并的UID
    private UInfoConcurrentSet<Long> pendingUids = new UInfoConcurrentSet<Long>();
    // 读取SDK配置时间
    private long lastConfigQueryTime = 0;

    /**
     * Set true only after the database and preferences are both set up. Readers check it before
     * touching UserDBService and return null while it is false.
     */
    private AtomicBoolean loggedIn = new AtomicBoolean(false);

    /**
     * A plain HashSet, so the same listener added twice is kept only once. Nothing in this class
     * removes listeners, and reset leaves them in place.
     */
    HashSet<UInfoCallback> listeners = new HashSet<UInfoCallback>();
    /**
     * Only read in onLoginRes, and nothing here assigns it after construction, so every successful
     * login also queries the roster.
     */
    private volatile boolean needBuddyList = true;

    /**
     * 构造函数
     * @param sdk 上下文
     */
    public UInfoManager(UInfoEntry sdk) {
        this.sdk = sdk;
        // The worker is made before registering as a listener, so login callbacks arriving right
        // after registration already have a queue to post to.
        taskQueue = new UInfoWorker();
        this.sdk.getAppInfo().addProtoListener(this, null);
    }
    
    /**
     * 设置回调
     */
    public void addListener(UInfoCallback listener) {
        // A null listener can be stored; every notify loop skips null entries.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * 初始化
     * 
     * @param uid
     * @param platform
     */
    public void init(long uid, short platform) {
        // Logging in again with the same non-zero uid and platform does nothing. For example,
        // init(42, 1) twice keeps the first database. A uid of 0 never takes this shortcut.
        if (uid != 0 && uid == this.uid && platform == this.platform) {
            return;
        }

        // Switching to another account first drops the previous account's caches and database
        // before the new values are stored.
        if (this.uid != 0) {
            // 如果是uid不为空，进行重置，然后再设置
            this.reset();
        }

        this.uid = uid;
        this.platform = platform;
        this.cookie = this.sdk.getAppInfo().getImei();
        // The context must be set before createDatabase. loggedIn becomes true only if all three
        // steps succeed. On an exception it stays false, but uid and platform are already stored,
        // so a later init with the same pair returns at the first check and does not retry.
        try {
            UserDBService.getInstance().setContext(this.sdk.getContext());
            // 创建数据库，并且初始化表
            UserDBService.getInstance().createDatabase(uid, platform, this.taskQueue);
            
            // 初始化preference
            UPreferences.getInstance().init(this.sdk.getContext(), this.uid, this.platform);

            // 置为已登录，完成数据连接
            this.loggedIn.set(true);
        } catch (Exception e) {
            SdkLog.info("UInfoMgr.init, e=" + e.getMessage());
        }
    }

    /**
     * 重置
     */
    public void reset() {
        this.lastBuddyQueryTime = 0;
        this.lastConfigQueryTime = 0;
        // Releases the worker before clearing the caches, so tasks still queued for the old
        // account are handed to release rather than run against the cleared state.
        this.taskQueue.release();
        this.uinfoFetchTimes.clear();
        this.uinfoCache.clear();
        this.pendingUids.clear();
        UserDBService.releaseInstance();
        // From here on getBuddyList, getUInfo and getBuddy return null until the next successful
        // init.
        this.loggedIn.set(false);
        UPreferences.clearInstance();
    }

    /**
     * Returns a copy of the UIDs waiting to be queried, or null when none are waiting. queryUInfo
     * schedules a new QueryUInfoTask only while pendingUids is empty. So draining with clear=true
     * is what lets the next query start a fresh batch; draining with false leaves later UIDs
     * joining the existing set without a new task.
     */
    public synchronized UInfoConcurrentSet<Long> drainPendingUids(boolean clear) {
        UInfoConcurrentSet<Long> set = null;
        if (!this.pendingUids.isEmpty()) {
            set = new UInfoConcurrentSet<Long>();
            set.addAll(this.pendingUids);
            if (clear)  this.pendingUids.clear();
        }
        return set;
    }

    /**
     * 获取通讯录
     *
     * @return
     */
    public synchronized ArrayList<RosterItem> getBuddyList() {
        // Returns null rather than an empty list before login, so callers must handle both.
        if (!this.loggedIn.get()) {
            return null;
        }
        return UserDBService.getInstance().getRosterTable().getRoster();
    }

    /**
     * 查询通讯录
     */
    public synchronized void queryBuddyList(boolean force) {
        // Throttles non-forced queries to one per 10 minutes (10*60*1000 = 600000 ms).
        // lastBuddyQueryTime is set when a response arrives, not when a request is sent. For
        // example, after a reply at t, a non-forced call at t+5 minutes is dropped, while
        // force=true always goes through.
        if (!force && this.lastBuddyQueryTime != 0 && (System.currentTimeMillis() - this.lastBuddyQueryTime) < 10 * 60 * 1000) {
            SdkLog.info("UInfoMgr.queryBuddyList, ignore because just queried.");
            return;
        }

        String version = null;
        int delay = 0;
        // Before login the task is delayed 3000 ms and sent with a null version. The uid and port
        // are still captured now, so the uid may be the old value or 0.
        if (!this.loggedIn.get()) {
            delay = 3000; // 没有登录，等待3秒后执行
        } else {
            // The version saved by onBuddyListRes after the last successful fetch, presumably
            // letting the server send only changes.
            version = UserDBService.getInstance().getKeyValueTable().getValue("ulist_version");
        }
        BuddyListGetTask task = new BuddyListGetTask(this, this.uid, this.sdk.getAppInfo().getPort(), this.sdk.getAppInfo().getImei(),
                version);
        TaskScheduler.getInstance().postDelayed(task, delay);
    }

    /**
     * 添加好友
     *
     * @param buddy
     */
    public synchronized void addBuddy(long buddy) {
        // A uid of 0 is only logged; no listener is told anything.
        if (buddy == 0) {
            SdkLog.info("UInfoMgr.addBuddy, peer==0");
        } else if (UserDBService.getInstance().getRosterTable().getRosterItem(buddy) != null) {
            SdkLog.info("UInfoMgr.addBuddy, aleady buddy, buddy=" + buddy);
            // Already a buddy, so success (0) is reported locally without contacting the server.
            this.notifyAddBuddy(0, buddy);
        } else {
            // 不是好友，发起添加好友请求
            BuddyAddTask task = new BuddyAddTask(this, this.uid, buddy, this.sdk.getAppInfo().getPort(), this.sdk.getAppInfo().getImei());
            TaskScheduler.getInstance().post(task);
        }
    }

    /**
     * 删除好友
     *
     * @param buddy
     */
    public synchronized void deleteBuddy(long buddy) {
        // As in addBuddy, this reads the roster table without checking loggedIn.
        RosterItem item = UserDBService.getInstance().getRosterTable().getRosterItem(buddy);
        if (item == null) {
            SdkLog.info("UInfoMgr.deleteBuddy, not buddy, buddy=" + buddy);
            // 已经不是好友了
            this.notifyDeleteBuddy(0, buddy);
        } else {
            // 执行删除好友请求
            BuddyDeleteTask task = new BuddyDeleteTask(this, this.uid, buddy, this.sdk.getAppInfo().getPort(), this.sdk.getAppInfo().getImei());
            TaskScheduler.getInstance().post(task);
        }
    }

    /**
     * 同步通讯录
     */
    public synchronized void syncBuddyList() {
        // Does nothing before login; otherwise the cache-clearing task runs on the local queue,
        // not the network scheduler.
        if (this.loggedIn.get()) {
            UinfoCacheClearTask task = new UinfoCacheClearTask();
            this.taskQueue.post(task);
        }
    }

    /**
     * 修改备注
     *
     * @param buddy
     * @param remark
     */
    public synchronized void remarkBuddy(long buddy, String remark) {
        // 检查参数
        if (buddy <= 0 || remark == null) {
            // A null remark is rejected here, but an empty string is accepted and sent.
            SdkLog.info("UInfoMgr.remarkBuddy, peer<=0 or nickname is null");
            return;
        }

        // 检查是否为好友
        RosterItem item = UserDBService.getInstance().getRosterTable().getRosterItem(buddy);
        if (item == null) {
            // 不是好友
            SdkLog.info("UInfoMgr.remarkBuddy, not buddy, buddy=" + buddy);
            // A non-buddy is reported as result 0 with a null item, the same shape onRemarkRes
            // uses when the buddy has vanished.
            this.notifyRosterItem(0, null);
            return;
        }

        // 是好友，修改备注
        BuddyRemarkTask task = new BuddyRemarkTask(this, this.uid, buddy, this.sdk.getAppInfo().getPort(), this.sdk.getAppInfo().getImei(),
                remark);
        TaskScheduler.getInstance().post(task);
    }

    /**
     * 星标好友
     *
     * @param buddy
     * @param star
     */
    public synchronized void starBuddy(long buddy, boolean star) {
        // 检查参数
        if (buddy <= 0) {
            SdkLog.info("UInfoMgr.starBuddy, peer<=0");
            return;
        }
        
        // 检查是否为好友
        RosterItem item = UserDBService.getInstance().getRosterTable().getRosterItem(buddy);
        if (item == null) {
            // 不是好友
            SdkLog.info("UInfoMgr.starBuddy, not buddy, buddy=" + buddy);
            // Same reporting as remarkBuddy: result 0 with a null item when the peer is not a
            // buddy.
            this.notifyRosterItem(0, null);
            return;
        }
        // 是好友，设置星标
        BuddyStarTask task = new BuddyStarTask(this, this.uid, buddy, this.sdk.getAppInfo().getPort(), this.sdk.getAppInfo().getImei(), star);
        TaskScheduler.getInstance().post(task);
    }

    /**
     * 上传头像信息
     * 
     * @param absolutePath
     */
    public synchronized void uploadPortrait(String absolutePath) {
        // An empty path is only logged and no listener is notified.
        if (TextUtils.isEmpty(absolutePath)) {
            SdkLog.error("uploadMyPortrait path should not be null");
        } else {
            File file = new File(absolutePath);
            // A missing file is logged, but the upload task is still posted with the same path.
            if (!file.exists()) {
                SdkLog.error("uploadMyPortrait file in path: " + absolutePath + " is not exist");
            }
            
            UploadPortraitFileTask task = new UploadPortraitFileTask(this, this.taskQueue, this.sdk.getAppInfo().getPort(), this.uid, 
                    this.sdk.getAppInfo().getImei(), absolutePath, 3);
            TaskScheduler.getInstance().post(task);
        }
    }
    
    /**
     * 更新玩家的自定义字段信息
     * 
     * @param attrMap
     */
    public void updateExtendInfo(final Map<String, Object> attrMap) {
        // An empty or null map fails locally: onExtendInfoRes(1, map, null) leads to
        // notifyExtendInfo(1, map), so listeners get code 1 without any request.
        if (attrMap == null || attrMap.size() == 0) {
            SdkLog.error("updateMyExtendInfo map should not be null or empty");
            this.onExtendInfoRes(1, attrMap, null);
        } else {
            UpdateExtendInfoTask task = new UpdateExtendInfoTask(this, this.uid, this.sdk.getAppInfo().getPort(), this.sdk.getAppInfo()
                    .getImei(), attrMap);
            TaskScheduler.getInstance().post(task);
        }
    }
    
    /**
     * 搜索本地信息
     * @param str
     */
    public void loadLocalUInfos(final String str) {
        
        // The search runs on the worker queue. Its result is posted again through
        // notifyLocalUInfos, so listeners hear about it on a later queue turn.
        taskQueue.post(new Runnable() {
            
            @Override
            public void run() {
                long startTime = System.currentTimeMillis();
                // No search table means listeners get a null list, and no timing is recorded on
                // this path.
                if (UserDBService.getInstance().getLocalSearchTable() == null) {
                    notifyLocalUInfos(str, null);
                } else {
                    List<UInfoItem> list = UserDBService.getInstance().getLocalSearchTable().searchUsers(str);
                    notifyLocalUInfos(str, list);
                    TimingTracker.recordEvent("lsuinfo", "time", (System.currentTimeMillis() - startTime));
                }
            }
        });
    }

    /**
     * 获取用户信息
     * 
     * @param uid
     * @return
     */
    public synchronized UInfoItem getUInfo(long uid) {
        // Reads straight from the database table; the in-memory uinfoCache is not consulted.
        return this.loggedIn.get() ? UserDBService.getInstance().getUInfoTable().getInfo(uid) : null;
    }

    /**
     * 获取好友信息
     *
     * @param uid
     * @return
     */
    public synchronized RosterItem getBuddy(long uid) {
        return this.loggedIn.get() ? UserDBService.getInstance().getRosterTable().getRosterItem(uid) : null;
    }

    /**
     * 查询用户信息。放在任务队列里面，延迟合并执行。如果是查询自己的信息，不会过滤。
     */
    public synchronized void queryUInfo(long peer) {
        // Batches lookups. The first UID added to an empty set schedules one QueryUInfoTask 500 ms
        // later, and later UIDs only join the set. For example, queryUInfo(5) then queryUInfo(7)
        // within 500 ms gives one task with pendingUids {5, 7}.
        if (!needsQuery(peer)) {
            return;
        }

        if (this.pendingUids.isEmpty()) {
            this.pendingUids.add(peer);
            // 只有空的时候，才触发查询任务。避免查询太多
            QueryUInfoTask task = new QueryUInfoTask(this, this.getUid(), this.sdk.getAppInfo().getPort(), this.sdk.getAppInfo().getImei());
            TaskScheduler.getInstance().postDelayed(task, 500L); // 等待500ms再执行，主要是合并处理
        } else {
            // 已经创建了任务队列，不要再次触发任务，只需标记为需等待的uid
            this.pendingUids.add(peer);
        }
        // Recorded even for the own uid, although needsQuery never filters the own uid by this
        // time.
        this.recentQueryTimes.put(peer, System.currentTimeMillis());
    }

    /**
     * 是否需要查询UInfo
     * 
     * @param peer
     * @return
     */
    private boolean needsQuery(long peer) {

        // 检查UID为0的UID
        if (peer == 0) {
            // A uid of 0 is dropped with a log entry and no listener callback.
            SdkLog.info("UInfoMgr.queryUInfo, invalid uid = 0.");
            return false;
        }

        // 查询自己，不根据最近10秒过滤
        if (peer == this.getUid()) {
            // 查询我自己，不过滤
            return true;
        }

        // 判断最近10秒内是否重复查询
        if (this.recentQueryTimes.containsKey(peer)) {
            long lastTime = this.recentQueryTimes.get(peer);
            // A repeat within 10000 ms of the last request is dropped silently. For example, a
            // request at t and another at t+4 s sends only the first.
            if (lastTime != 0 && (System.currentTimeMillis() - lastTime) < 10000) {
                SdkLog.info("UInfoMgr.queryUInfo, ignore because just queried, peer=" + peer);
                return false;
            }
        }

        // 判断上次读取时间，防止轮回回调
        UInfoItem item = this.uinfoCache.get(peer);
        // A cached reply younger than 600000 ms (10 minutes) answers from memory: listeners get
        // onUInfoMap(0, {peer: item}) through notifyUInfos with coverAll=true, and no request is
        // made.
        if (this.uinfoFetchTimes.containsKey(peer) && item != null) {
            long lastTime = this.uinfoFetchTimes.get(peer);
            if (lastTime != 0 && (System.currentTimeMillis() - lastTime) < 600000) {
                HashMap<Long, UInfoItem> uinfoMap = new HashMap<Long, UInfoItem>();
                uinfoMap.put(peer, item);
                notifyUInfos(0, uinfoMap, true);
                return false;
            }
        }

        return true;
    }

    /*-----------------------------------------------------------------------------------
     * 回调函数
     *---------------------------------------------------------------------------------*/
    /**
     * 添加好友回调
     * 
     * @param res
     * @param uid
     */
    public synchronized void onAddBuddyRes(int res, long uid) {
        // A uid of 0 is logged and produces no notification.
        if (uid == 0) {
            SdkLog.error("UInfoMgr.onAddBuddyRes, uid == 0 ");
        } else {
            // On success the new buddy is written to the database and the roster is refetched with
            // force=true to bypass the 10-minute throttle. The result code is reported in both
            // cases.
            if (res == 0) {
                // 添加好友执行成功，需要将好友信息保存到数据库，然后同步好友列表
                DBAddBuddyTask task = new DBAddBuddyTask(this, uid, null, null);
                this.taskQueue.post(task);
                this.queryBuddyList(true);
            }
            this.notifyAddBuddy(res, uid);
        }
    }

    /**
     * 删除好友触发
     * 
     * @param res
     * @param uid
     */
    public synchronized void onDeleteBuddyRes(int res, long uid) {
        // A uid of 0 is ignored silently. On success this method queues UinfoRemoveTask and sends
        // no deletion notice itself; only failures are reported here.
        if (uid == 0) {
            // pass
        } else if (res == 0) {
            // 删除好友成功，执行本地删除动作，并且推送结果
            UinfoRemoveTask task = new UinfoRemoveTask(this, uid, null);
            this.taskQueue.post(task);
        } else {
            this.notifyDeleteBuddy(res, uid);
        }
    }

    /**
     * 修改备注回调
     * 
     * @param res
     * @param peer
     * @param remark
     */
    public void onRemarkRes(int res, long peer, String remark) {
        // getBuddy returns null before login, so a reply arriving then takes the not-found branch.
        RosterItem item = this.getBuddy(peer);
        if (res == 0) {
            // The roster item read from the database is changed and saved by BuddySaveTask. On
            // this success path no notification is sent from here.
            if (item != null && item.uid > 0) {
                // 修改本地的备注，并且通知修改结果
                item.remark = remark;
                item.kind = 2;
                BuddySaveTask task = new BuddySaveTask(this, item);
                this.taskQueue.post(task);
            } else {
                // 找不到原来的通讯录数据，直接通知
                this.notifyRosterItem(res, item);
            }
        } else {
            this.notifyRosterItem(res, item);
        }
    }

    /**
     * 星标回调
     * 
     * @param res
     * @param peer
     * @param star
     */
    public void onStarRes(int res, long peer, boolean star) {
        RosterItem item = this.getBuddy(peer);
        if (res == 0) {
            if (item != null && item.uid > 0) {
                // 修改本地的星标，并且通知修改结果
                item.star = star ? 1 : 0;
                item.kind = 4;
                BuddySaveTask task = new BuddySaveTask(this, item);
                this.taskQueue.post(task);
            } else {
                // 找不到原来的通讯录数据，直接通知
                this.notifyRosterItem(res, item);
            }
        } else {
            this.notifyRosterItem(res, item);
        }
    }

    /**
     * 更新自己的信息
     * 
     * @param r
     * @param smallIcon
     * @param largeIcon
     */
    public void onUpdateSelfRes(final int r, final String smallIcon, final String largeIcon) {
        if (r == 0) {
            // Looks up this account's own uid, not a peer.
            UInfoItem item = this.getUInfo(uid);
            if (item != null && item.uid > 0) {
                // 更新头像信息
                if (!TextUtils.isEmpty(smallIcon)) {
                    item.avatar = smallIcon;
                }
                if (!TextUtils.isEmpty(largeIcon)) {
                    item.avatarBig = largeIcon;
                }
                // notifyRefreshed is handed to UInfoSaveTask as a callback instead of being called
                // here, so listeners hear back from the save task rather than from this method.
                UInfoSaveTask task = new UInfoSaveTask(this, item, new Runnable() {
                    @Override
                    public void run() {
                        notifyRefreshed(r);
                    }
                });
                this.taskQueue.post(task);
            } else {
                // 找不到原来的用户信息
                this.notifyRefreshed(r);
            }
        } else {
            // 更新失败，直接通知
            this.notifyRefreshed(r);
        }
    }

    /**
     * UInfo事件触发. 仅响应请求返回的触发.
     * 
     * @param res
     * @param uinfoMap
     * @param coverAll
     */
    public synchronized void onUInfoRes(int res, HashMap<Long, UInfoItem> uinfoMap, boolean coverAll) {
        // Only a successful, non-empty reply is saved. A res of 0 with an empty map goes to
        // notifyUInfos, which reports code 1 when coverAll is true.
        if (res == 0 && uinfoMap != null && !uinfoMap.isEmpty()) {
            // 更新到数据库，并且通知界面
            UInfoQueryTask task = new UInfoQueryTask(this, uinfoMap, coverAll);
            this.taskQueue.post(task);

            long now = System.currentTimeMillis();
            // The cache and fetch times are updated right away, not when the database task runs,
            // so needsQuery can answer from memory at once. Null items and uid 0 are skipped.
            for (UInfoItem item : uinfoMap.values()) {
                if (item != null && item.uid != 0) {
                    // 保存响应时间和缓存
                    this.uinfoCache.put(item.uid, item);
                    this.uinfoFetchTimes.put(item.uid, now);
                }
            }
        } else {
            // 读取数据失败，则查询返回错误
            notifyUInfos(res, uinfoMap, coverAll);
        }
    }

    /**
     * 好友列表触发
     * 
     * @param res
     * @param version
     * @param items
     * @param deletedUids
     */
    public synchronized void onBuddyListRes(final int res, final String version, ArrayList<RosterItem> items, ArrayList<Long> deletedUids) {
        // Set on failures too, so the 10-minute throttle in queryBuddyList also follows a failed
        // fetch.
        this.lastBuddyQueryTime = System.currentTimeMillis();
        if (deletedUids != null && !deletedUids.isEmpty()) {
            // 将需要删除的好友更新到数据库，然后触发通知
            DBBatchDeleteBuddyTask task = new DBBatchDeleteBuddyTask(this, deletedUids);
            this.taskQueue.post(task);
        }

        if (items != null && !items.isEmpty()) {
            // 将需要修改的好友更新到数据库，然后触发通知
            BuddyBatchUpdateTask task = new BuddyBatchUpdateTask(this, items);
            this.taskQueue.post(task);
        }

        // Posted after the delete and update tasks. If the roster table is gone (after reset) no
        // listener is called at all.
        this.taskQueue.post(new Runnable() {

            @Override
            public void run() {
                RosterTable table = UserDBService.getInstance().getRosterTable();
                if (table != null) {
                    ArrayList<RosterItem> buddies = table.getRoster();
                    notifyBuddyList(res, buddies);
                }
            }
        });

        // The version is saved only for a successful fetch, so after an error the next query sends
        // the older version again.
        if (res == 0) {
            this.taskQueue.post(new Runnable() {

                @Override
                public void run() {
                    // 只有拉取成功后，才更新好友列表版本号
                    if (UserDBService.getInstance().getKeyValueTable() != null) {
                        UserDBService.getInstance().getKeyValueTable().setValue("ulist_version", version);
                    }
                }
            });
        }
    }

    /**
     * A failure is reported with the configs as received. On success the configs are applied by
     * AddConfigsTask first, and only then do listeners get code 0.
     */
    public void applyConfigs(int res, final ArrayList<UConfigItem> configs) {
        if (res != 0) {
            // 直接通知结果
            this.notifyConfigs(res, configs);
        } else {
            // 删除并更新配置项后，然后通知结果
            AddConfigsTask task = new AddConfigsTask(configs, new Runnable() {
                @Override
                public void run() {
                    notifyConfigs(0, configs);
                }
            });
            this.taskQueue.post(task);
        }
    }

    /**
     * 批量设置配置值
     * 
     * @param configs
     */
    public void updateConfigs(ArrayList<UConfigItem> configs) {
        // Goes to the server at once; there is no throttle and no loggedIn check.
        UConfigBatchSetTask task = new UConfigBatchSetTask(this, this.uid, this.sdk.getAppInfo().getPort(), (byte) 1, 
                this.sdk.getAppInfo().getImei(), configs);
        TaskScheduler.getInstance().post(task);
    }

    /**
     * 设置uinfo的字符串类型的某个字段
     * 
     * @param firstKey
     * @param secondKey
     * @param value
     */
    public synchronized void setUInfoField(String firstKey, String secondKey, String value) {
        UConfigSetTask task = new UConfigSetTask(this, this.uid, this.sdk.getAppInfo().getPort(), (byte) 1, 
                this.sdk.getAppInfo().getImei(), firstKey, secondKey, value);
        TaskScheduler.getInstance().post(task);
    }

    /**
     * 设置某条配置项
     * 
     * @param res
     * @param firstKey
     * @param secondKey
     * @param value
     */
    public synchronized void setConfigItem(int res, String firstKey, String secondKey, String value) {
        // A failure is reported straight away with the values that were sent. On success the
        // single item is saved on the worker queue, and this method does not notify.
        if (res != 0) {
            // 直接通知结果
            this.notifyUInfoChanged(res, firstKey, secondKey, value);
        } else {
            // 更新并更新配置项后，然后通知结果
            UConfigItem config = new UConfigItem();
            config.firstKey = firstKey;
            config.secondKey = secondKey;
            config.value = value;

            ConfigItemSaveTask task = new ConfigItemSaveTask(this, config);
            this.taskQueue.post(task);
        }
    }

    /**
     * 查询配置回调
     * 
     * @param res
     * @param version
     * @param configs
     */
    public synchronized void onConfigUpdateRes(int res, String version, ArrayList<UConfigItem> configs) {
        // A res of 0 with null configs is reported through notifyQueryConfigRes(0, null), not
        // saved.
        if (res == 0 && configs != null) {
            // 刷新配置项，并且多余的删除掉
            ConfigListSaveTask task = new ConfigListSaveTask(this, version, configs);
            this.taskQueue.post(task);
        } else {
            this.notifyQueryConfigRes(res, configs);
        }
    }

    /*-----------------------------------------------------------------------------------
     * 通知M层
     *---------------------------------------------------------------------------------*/
    public synchronized void notifyUInfoChanged(final int res, final String first, final String second, final String value) {
        // Every notify method follows this pattern: the listener loop is posted to taskQueue
        // instead of running on the caller's thread, so callbacks arrive in the order they are
        // posted to that queue.
        this.taskQueue.post(new Runnable() {
            @Override
            public void run() {
                for (UInfoCallback listener : listeners) {
                    if (listener != null) {
                        listener.onStringValues(res, first, second, value);
                    }
                }
            }
        });
    }

    public void notifyConfigs(final int res, final ArrayList<UConfigItem> cfgs) {
        this.taskQueue.post(new Runnable() {
            @Override
            public void run() {
                for (UInfoCallback listener : listeners) {
                    if (listener != null) {
                        listener.onKeyList(res, cfgs);
                    }
                }
            }
        });
    }

    public void notifyQueryConfigRes(final int res, final ArrayList<UConfigItem> ucfgs) {
        this.taskQueue.post(new Runnable() {
            @Override
            public void run() {
                SdkLog.info("UInfoMgr.notifyQueryConfigRes, res=" + res + ", ucfgs.size=" + (ucfgs == null ? 0 : ucfgs.size()));
                for (UInfoCallback listener : listeners) {
                    if (listener != null) {
                        listener.onKeyListResult(res, ucfgs);
                    }
                }
            }
        });
    }

    public synchronized void notifyBuddyList(final int res, final ArrayList<RosterItem> buddyList) {
        this.taskQueue.post(new Runnable() {
            @Override
            public void run() {
                for (UInfoCallback listener : listeners) {
                    if (listener != null) {
                        listener.onRosterList(res, buddyList);
                    }
                }
            }
        });
    }

    public synchronized void notifyAddBuddy(final int res, final long buddy) {
        this.taskQueue.post(new Runnable() {
            @Override
            public void run() {
                for (UInfoCallback listener : listeners) {
                    if (listener != null) {
                        listener.onLongValue(res, buddy);
                    }
                }
            }
        });
    }

    public synchronized void notifyDeleteBuddy(final int res, final long buddy) {
        this.taskQueue.post(new Runnable() {
            @Override
            public void run() {
                for (UInfoCallback listener : listeners) {
                    if (listener != null) {
                        listener.onLongUpdate(res, buddy);
                    }
                }
            }
        });
    }

    /**
     * With coverAll true each listener gets one onUInfoMap call, or code 1 with null for an empty
     * map. Otherwise each uid gets its own onUInfoUpdated call. For example, {5: item, 7: null}
     * with res 0 gives (0, 5, item) and (1, 7, null), and an empty map gives a single (1, 0,
     * null).
     */
    public synchronized void notifyUInfos(final int res, final HashMap<Long, UInfoItem> uinfoMap, final boolean coverAll) {
        this.taskQueue.post(new Runnable() {
            @Override
            public void run() {
                for (UInfoCallback listener : listeners) {
                    if (listener != null) {
                        if (coverAll) {
                            // 必返回所请求对应的Key
                            if (uinfoMap == null || uinfoMap.isEmpty()) {
                                listener.onUInfoMap(1, (HashMap<Long, UInfoItem>) null);
                            } else {
                                listener.onUInfoMap(res, uinfoMap);
                            }
                        } else {
                            // 非必须返回对应的Key
                            if (uinfoMap == null || uinfoMap.isEmpty()) {
                                listener.onUInfoUpdated(1, 0L, null);
                            } else {
                                for (long uid : uinfoMap.keySet()) {
                                    if (uinfoMap.get(uid) == null) {
                                        listener.onUInfoUpdated(1, uid, null);
                                    } else {
                                        listener.onUInfoUpdated(res, uid, uinfoMap.get(uid));
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    public synchronized void notifyRefreshed(final int r) {
        this.taskQueue.post(new Runnable() {
            @Override
            public void run() {
                for (UInfoCallback listener : listeners) {
                    if (listener != null) {
                        listener.onCode(r);
                    }
                }
            }
        });
    }

    public synchronized void notifyRosterItem(final int res, final RosterItem item) {
        this.taskQueue.post(new Runnable() {
            @Override
            public void run() {
                for (UInfoCallback listener : listeners) {
                    if (listener != null) {
                        listener.onRosterItem(res, item);
                    }
                }
            }
        });
    }

    public synchronized void notifyExtendInfo(final int res, final Map<String, Object> attrMap) {  
        this.taskQueue.post(new Runnable() {
            @Override
            public void run() {
                for (UInfoCallback listener : listeners) {
                    if (listener != null) {
                        listener.onParamMap(res, attrMap);
                    }
                }
            }
        });
    }

    public synchronized void notifyLocalUInfos(final String str, final List<UInfoItem> list) {
        this.taskQueue.post(new Runnable() {
            @Override
            public void run() {
                for (UInfoCallback listener : listeners) {
                    if (listener != null) {
                        listener.onUInfoList(str, list);
                    }
                }
            }
        });
    }

    /**
     * On success the data is saved together with the cookie passed in; this parameter hides the
     * cookie field. Failures notify directly.
     */
    public void onExtendInfoRes(int res, final Map<String, Object> attrMap, String cookie) {
        if (res == 0) {
            ExtraDataSaveTask extraDataSaveTask = new ExtraDataSaveTask(this, attrMap, cookie);
            this.taskQueue.post(extraDataSaveTask);
        } else {
            notifyExtendInfo(res, attrMap);
        }
        
    }
    
    /**
     * No loggedIn check. A missing config table or a missing key both give null.
     */
    public synchronized String getConfigValue(String firstKey, String secondKey) {
        UConfigItem config = null;
        if (UserDBService.getInstance().getConfigTable() != null) {
            config = UserDBService.getInstance().getConfigTable().getConfig(firstKey, secondKey);
            if (config != null) {
                return config.value;
            }
        }
        return null;
    }
    
    /**
     * 查询自己的SDK全局配置项
     * @param serv
     */
    public synchronized void queryConfig(long serv) {
        // A 30-second throttle, with the boundary included (<= 30000 ms). Unlike the roster, the
        // time is recorded when the request is sent.
        if (this.lastConfigQueryTime != 0 && (System.currentTimeMillis() - this.lastConfigQueryTime) <= 30 * 1000) {
            SdkLog.info("UInfoMgr.queryConfig, ignore because just queried");
            return;
        }
        // The stored config version is read from preferences, so UPreferences must already be
        // initialised by init.
        String version = UPreferences.getInstance().getString("uconf_version", null);
        UConfigQueryTask task = new UConfigQueryTask(this, serv, this.sdk.getAppInfo().getPort(), (byte) 1, 
                this.sdk.getAppInfo().getImei(), version);
        TaskScheduler.getInstance().post(task);
        this.lastConfigQueryTime = System.currentTimeMillis();
    }
    
    public UInfoEntry getSdk() {
        return sdk;
    }
    
    public long getUid() {
        return uid;
    }
    
    /**
     * Sets the context itself and does not depend on init or loggedIn.
     */
    public void upgradeDb(long uid, short port, DbStateListener listener) {
        UserDBService.getInstance().setContext(this.sdk.getContext());
        UserDBService.getInstance().upgradeDb(uid, port, listener);
    }

    /*-----------------------------------------------------------------------------------
     * 登录相关
     *---------------------------------------------------------------------------------*/
    @Override
    public synchronized void onConnecting() {
    }

    /**
     * Connection changes are only logged; reset is not triggered by disconnects or log-offs.
     */
    @Override
    public synchronized void onConnected() {
        SdkLog.info("UInfoMgr.onConnected");
    }

    @Override
    public synchronized void onDisconnected() {
        SdkLog.info("UInfoMgr.onDisConnected");
    }

    @Override
    public synchronized void onLoginRes(int res, long uid, int extra, String cookie, String sid) {
        SdkLog.info("UInfoMgr.onLoginRes, res=" + res + ", uid=" + uid);
        // On success sdk.login runs init for a non-zero uid. Then the own info is fetched (never
        // throttled), the roster is queried without force (throttled to 10 minutes), and configs
        // are queried using the uid as the server id. With uid 0, init is skipped and
        // queryUInfo(0) is dropped.
        if (res == 0) {
            this.sdk.login(uid);
            this.queryUInfo(uid);
            if (this.needBuddyList) {
                this.queryBuddyList(false);
            }
            this.queryConfig(uid);
        }
    }

    @Override
    public synchronized void onKickoff(long pushType, int reason) {
        // 被踢下线后，不用做任何事情
    }

    @Override
    public synchronized void onLogoff(boolean force) {
        SdkLog.info("UInfoMgr.onLogoff");
    }

    @Override
    public synchronized void onProto(int bcookie, byte[] data) {
    }

    @Override
    public void onBoundCorp(long boundUid, int boundCid, String boundAuth) {
        // Refetches the own profile only for the current account; the own uid bypasses the
        // 10-second and cache checks.
        if (boundUid == this.uid) {
            this.queryUInfo(this.getUid());
        } else {
            SdkLog.error("UinfoMgr.onBoundCorp, uid != current uid");
        }
    }

    @Override
    public void onUnboundCorp(long unboundUid, int unboundCid, String unboundAuth) {
        // Mirrors onBoundCorp: a mismatched uid is logged, and the current account's profile is
        // refetched only when it matches.
        if (unboundUid != this.uid) {
            SdkLog.error("UinfoMgr.onUnboundCorp, uid != current uid");
        } else {
            this.queryUInfo(this.getUid());
        }
    }

    @Override
    public void onCidChange(long uid, int fromCid, int toCid) {
    }

}

package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.Map;

/**
 * 用户信息管理入口
 */
public class UInfoEntry {
    private static UInfoEntry instance = null;
    private LoginSDK appInfo = null;
    private UInfoManager uinfoManager = null;
    private Context context = null;
    private UInfoCallback listener = null;

    /**
     * The LoginSDK argument is used only by the first call. Later calls return the existing
     * instance and ignore it.
     */
    public static UInfoEntry getInstance(LoginSDK loginSDK) {
        if (instance == null) {
            synchronized (UInfoEntry.class) {
                if (instance == null) {
                    instance = new UInfoEntry(loginSDK);
                }
            }
        }
        return instance;
    }

    private UInfoEntry(LoginSDK loginSDK) {
        this.appInfo = loginSDK;
        this.context = this.appInfo.getContext();
        // Created last because the UInfoManager constructor calls getAppInfo() on this entry, so
        // appInfo must already be set.
        this.uinfoManager = new UInfoManager(this);
    }

    /**
     * 设置监听器
     * 
     * @param listener
     */
    public void addListener(UInfoCallback listener) {
        this.uinfoManager.addListener(listener);
    }

    /**
     * Drops the user-info state of the current account (caches, pending queries, database), as
     * after the account is unbound from its company.
     */
    public void clear() {
        this.uinfoManager.reset();
    }

    /**
     * 执行登录操作
     * 
     * @param uid
     * @return
     */
    public boolean login(long uid) {
        // Uid 0 is refused without touching the manager. Otherwise the platform passed to init
        // comes from appInfo.getPort().
        if (uid == 0) {
            return false;
        }
        this.uinfoManager.init(uid, this.appInfo.getPort());
        return true;

    }

    /**
     * 获取通讯录
     * 
     * @return
     */
    public ArrayList<RosterItem> getBuddyList() {
        return this.uinfoManager.getBuddyList();
    }

    /**
     * 查询通讯录
     * 
     * @param refresh
     */
    public void queryBuddyList(boolean refresh) {
        this.uinfoManager.queryBuddyList(refresh);
    }

    /**
     * 添加好友
     * 
     * @param uid
     */
    public void addBuddy(long uid) {
        this.uinfoManager.addBuddy(uid);
    }

    /**
     * 删除好友
     * 
     * @param uid
     */
    public void deleteBuddy(long uid) {
        this.uinfoManager.deleteBuddy(uid);
    }

    /**
     * 同步通讯录
     */
    public void syncBuddyList() {
        this.uinfoManager.syncBuddyList();
    }

    /**
     * 修改备注
     * 
     * @param uid
     * @param remark
     */
    public void remarkBuddy(long uid, String remark) {
        this.uinfoManager.remarkBuddy(uid, remark);
    }

    /**
     * 星标好友
     * 
     * @param uid
     * @param flag
     */
    public void starBuddy(long uid, boolean flag) {
        this.uinfoManager.starBuddy(uid, flag);
    }

    /**
     * 上传头像信息
     * 
     * @param portraitPath
     */
    public void uploadPortrait(String portraitPath) {
        this.uinfoManager.uploadPortrait(portraitPath);
    }

    /**
     * 更新自定义信息
     * 
     * @param map
     */
    public void updateExtendInfo(Map<String, Object> map) {
        this.uinfoManager.updateExtendInfo(map);
    }

    /**
     * 搜索本地信息
     */
    public void loadLocalUInfos(String str) {
        this.uinfoManager.loadLocalUInfos(str);
    }
    
    /*------------------------user info-----------------------------------------*/
    /**
     * 同步获取本地缓存用户信息
     * 
     * @param uid
     * @return
     */
    public UInfoItem getUInfo(long uid) {
        // Returns only what is stored locally, or null before login. Use queryUInfo to fetch from
        // the network.
        return this.uinfoManager.getUInfo(uid);
    }

    /**
     * 查询UInfo
     * 
     * @param uid
     */
    public void queryUInfo(long uid) {
        // Asynchronous; results arrive through the listeners after the 500 ms batching delay, or
        // from the cache.
        this.uinfoManager.queryUInfo(uid);
    }
    
    /*------------------------ucfg-----------------------------------------*/
    /**
     * 设置uinfo的字符串类型的某个字段
     * 
     * @param firstKey
     * @param secondKey
     * @param value
     */
    public void setUInfoField(String firstKey, String secondKey, String value) {
        this.uinfoManager.setUInfoField(firstKey, secondKey, value);
    }

    /**
     * 批量设置配置值
     * 
     * @param cfgs
     */
    public void updateConfigs(ArrayList<UConfigItem> cfgs) {
        this.uinfoManager.updateConfigs(cfgs);
    }

    /**
     * 获取本地存储的配置项
     * 
     * @param firstKey
     * @param secondKey
     * @return String
     */
    public String getConfigValue(String firstKey, String secondKey) {
        return uinfoManager.getConfigValue(firstKey, secondKey);
    }
    
    /**
     * 返回应用信息
     * 
     * @return
     */
    public LoginSDK getAppInfo() {
        return this.appInfo;
    }

    public Context getContext() {
        return context;
    }
    
    public void upgradeDb(long mLoginUid, short usPort, DbStateListener listener) {
        this.uinfoManager.upgradeDb(mLoginUid, usPort, listener);
    }
}

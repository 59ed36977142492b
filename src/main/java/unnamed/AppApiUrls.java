/*
 * Maps each endpoint to a full URL string for callers such as AppConfigController, which requests
 * getUpgradeSettingUrl. Paths are kept in static fields or written inline and appended to the
 * chosen base by plain concatenation. No separator is added, so each path carries its own leading
 * slash, and suffixes after conferencePath rely on its trailing slash. The force-update, compose,
 * app-status, meeting-room and help URLs do not come from ApiEnvironment. getAppealUrl is the only
 * getter that also embeds session parameters, taken from ApiParamsController.
 */
package unnamed;

import java.net.URLEncoder;

/**
 * Builds endpoint URLs. Most join a base URL read from the current ApiEnvironment on every call to
 * a fixed path, so a change to the base takes effect on the next call. The getter decides which
 * base is used: the API, the secure (service) or the plugin (admin) base.
 */
public class AppApiUrls {
    // mtInofUrl :/mtinfo/api/v1/{urlAction}
    private static String orgPath = "/mtinfo/api/v1/org/get";
    /**
     * These /mtinfo/api/v1 paths, like orgPath above, are joined to the API base by their getters;
     * for a base B, getMultiAccountUrl returns B + "/mtinfo/api/v1/bizAccount/multiAccount".
     */
    private static String multiAccountPath = "/mtinfo/api/v1/bizAccount/multiAccount";
    private static String accountsPath = "/mtinfo/api/v1/bizAccount/accounts";
    private static String tvsTokenPath = "/mtinfo/api/v1/tvsToken/get";
    private static String qrCodePath = "/mtinfo/api/v1/qrcode/get";
    private static String subscribePath = "/mtinfo/api/v1/subscribe/get";
    private static String bubbleTypePath = "/mtinfo/api/v1/bizAccount/bubbleType";
    /**
     * Lives under /search/api/v3 rather than /mtinfo, yet getPersonUrl still joins it to the API
     * base.
     */
    private static String personPath = "/search/api/v3/person/get";
    //mobileAccessUrl :/mtinfo/api/v1/mobileAccess/getMobile
    private static String mobileAccessPath = "/mtinfo/api/v1/mobileAccess/getMobile";
    //upgradeStatusUrl :/upgrade/status
    private static String upgradeStatusPath = "/upgrade/status";
    //calendarUrl:/calendarInfo/api/v1/calendar/get
    private static String calendarPath = "/calendarInfo/api/v1/calendar/get";
    /**
     * Used by AppConfigController.fetchAppconfig through getUpgradeSettingUrl, on the API base.
     */
    private static String upgradeSettingPath = "/upgrade/function/setting/get";
    //listMyAppsUrl:/dev-admin/client/micro_app/listMyApps
    private static String myAppsPath = "/dev-admin/client/micro_app/listMyApps";
    //app/appReorderUrl : /dev-admin/client/micro_app/appReorder
    private static String appReorderPath = "/dev-admin/client/micro_app/appReorder";
    //app/appDeleteUrl : /dev-admin/client/micro_app/appDel
    private static String appDeletePath = "/dev-admin/client/micro_app/appDel";
    //app/appAddUrl : /dev-admin/client/micro_app/appAdd
    private static String appAddPath = "/dev-admin/client/micro_app/appAdd";

    /**
     * Like the other dev-admin paths, it is joined to the plugin base, not the API base.
     */
    private static String updateProfilePath = "/dev-admin/client/micro_app/updateProfile";
    //roomSpaceUrl :/mtinfo/api/v1/roomSpace/get
    private static String roomSpacePath = "/mtinfo/api/v1/roomSpace/get";
    //roomSpaceDeleteUrl :/mtinfo/api/v1/roomSpace/delete
    private static String roomSpaceDeletePath = "/mtinfo/api/v1/roomSpace/delete";
    //phoneCallUrl :/mtinfo/api/v1/phone/call
    private static String phoneCallPath = "/mtinfo/api/v1/phone/call";

    //settingUrl:/mtinfo/api/v1/setting/get
    private static String settingPath = "/mtinfo/api/v1/setting/get";
    //myInfoUrl:/mtinfo/api/v1/myinfo/get
    private static String myInfoPath = "/mtinfo/api/v1/myinfo/get";
    /*qr code room*/
    //qrCodeRoomJoinUrl:/mtinfo/api/v1/qrCodeRoom/join
    private static String qrCodeRoomJoinPath = "/mtinfo/api/v1/qrCodeRoom/join";
    //qrCodeRoomCreateUrl:/mtinfo/api/v1/qrCodeRoom/createQrCode
    private static String qrCodeRoomCreatePath = "/mtinfo/api/v1/qrCodeRoom/createQrCode";
    //noteUrl:/mtinfo/api/v1/note/get
    private static String notePath = "/mtinfo/api/v1/note/get";
    //noteDeleteUrl:/mtinfo/api/v1/note/delete
    private static String noteDeletePath = "/mtinfo/api/v1/note/delete";
    //noteSaveUrl:/mtinfo/api/v1/note/save
    private static String noteSavePath = "/mtinfo/api/v1/note/save";

    /**
     * Fixed host, independent of ApiEnvironment; nothing in this class reassigns it.
     */
    private static String apiHost = "http://api.mobile.vendor.example";
    /**
     * Built once when the class loads, so these two URLs keep apiHost as it was at that moment and
     * ignore the environment switch that the getters below follow.
     */
    private static String forceUpdateUrl = apiHost + "/config/v1/force.json";
    private static String composeUrl = apiHost + "/combo/v1/compose.json";
    /**
     * A full URL on its own host, returned unchanged by getAppStatusUrl.
     */
    private static String appStatusUrl = "http://www.vendor.example/api/v2/appstatus";

    /**
     * Public and non-final, so code elsewhere can repoint it, and most conference getters read it
     * on each call. It ends in a slash so suffixes such as "room/find" join directly: for a base
     * B, getRoomFindUrl gives B + "/application/api/v2/conference/room/find".
     */
    public static String conferencePath = "/application/api/v2/conference/";

    /**
     * The report paths from here to deleteReportPath, and the contact and appeal paths after them,
     * go to the API base; the two dev-admin paths that end this group go to the plugin base.
     */
    private static String reportsPath = "/report/getReportsByCondition";
    private static String addWeekReportPath = "/report/addWeekReport";
    private static String addDayReportPath = "/report/addDayReport";
    private static String reportByIdPath = "/report/getReportByRId";
    private static String deleteReportPath = "/report/delReport";
    private static String isImportantPath = "/mtinfo/api/v1/contact/isImportant";
    private static String contactSetPath = "/mtinfo/api/v1/contact/set";
    private static String appealPath = "/mtinfo/api/v1/mobileAccess/appeal";
    private static String myAppProfilesPath = "/dev-admin/client/micro_app/listMyAppProfiles";
    private static String marketAppsPath = "/dev-admin/client/micro_app/listMarketApps";

    //ssoSDK 相关URL
    private static String jssdkTokenPath = "/oauth/validateJSSDKToken";
    /**
     * Both SSO paths are joined to the API base, by getSsoTrustUrl and getJssdkTokenUrl.
     */
    private static String ssoTrustPath = "/mtinfo/api/v1/ssoTrust/get";


    /**
     * Nothing is trimmed or inserted, so the result is exactly the current base followed by the
     * path.
     */
    public static String getOrgUrl() {
        return ApiEnvironment.getConfig().getApiBaseUrl() + orgPath;
    }

    public static String getMultiAccountUrl() {
        return ApiEnvironment.getConfig().getApiBaseUrl() + multiAccountPath;
    }

    public static String getAccountsUrl() {
        return ApiEnvironment.getConfig().getApiBaseUrl() + accountsPath;
    }

    public static String getTvsTokenUrl() {
        return ApiEnvironment.getConfig().getApiBaseUrl() + tvsTokenPath;
    }

    public static String getQrCodeUrl() {
        return ApiEnvironment.getConfig().getApiBaseUrl() + qrCodePath;
    }

    public static String getSubscribeUrl() {
        return ApiEnvironment.getConfig().getApiBaseUrl() + subscribePath;
    }
    public static String getBubbleTypeUrl(){
        return ApiEnvironment.getConfig().getApiBaseUrl() + bubbleTypePath;
    }
    public static String getPersonUrl(){
        return ApiEnvironment.getConfig().getApiBaseUrl() + personPath;
    }
    public static String getMobileAccessUrl(){
        return ApiEnvironment.getConfig().getApiBaseUrl() + mobileAccessPath;
    }
    public static String getUpgradeStatusUrl(){
        return ApiEnvironment.getConfig().getApiBaseUrl() + upgradeStatusPath;
    }
    public static String getCalendarUrl(){
        return ApiEnvironment.getConfig().getApiBaseUrl() + calendarPath;
    }
    public static String getUpgradeSettingUrl(){ return ApiEnvironment.getConfig().getApiBaseUrl() + upgradeSettingPath; }
    /**
     * From here the micro-app management URLs use the plugin base instead of the API base.
     */
    public static String getMyAppsUrl(){ return ApiEnvironment.getConfig().getPluginBaseUrl() + myAppsPath; }
    public static String getAppReorderUrl(){ return ApiEnvironment.getConfig().getPluginBaseUrl() + appReorderPath; }
    public static String getAppDeleteUrl(){ return ApiEnvironment.getConfig().getPluginBaseUrl() + appDeletePath; }
    public static String getAppAddUrl(){ return ApiEnvironment.getConfig().getPluginBaseUrl() + appAddPath; }

    //banner轮播图信息
    public static String getBannerAppInfoUrl(){ return ApiEnvironment.getConfig().getPluginBaseUrl() + "/dev-admin/client/micro_app/listBannerAppInfo"; }
    public static String getUpdateProfileUrl(){ return ApiEnvironment.getConfig().getPluginBaseUrl() + updateProfilePath; }
    public static String getAuthApplyUrl(){ return ApiEnvironment.getConfig().getPluginBaseUrl() + "/dev-admin/client/micro_app/authApply"; }
    /**
     * Room space, phone call, my-info, QR-code room and note endpoints from here to getNoteSaveUrl
     * use the secure base; getSettingUrl among them is the exception and uses the API base.
     */
    public static String getRoomSpaceUrl(){
        return ApiEnvironment.getConfig().getSecureApiBaseUrl() + roomSpacePath;
    }
    public static String getRoomSpaceDeleteUrl(){
        return ApiEnvironment.getConfig().getSecureApiBaseUrl() + roomSpaceDeletePath;
    }
    public static String getPhoneCallUrl(){
        return ApiEnvironment.getConfig().getSecureApiBaseUrl() + phoneCallPath;
    }
    public static String getSettingUrl(){
        return ApiEnvironment.getConfig().getApiBaseUrl() + settingPath;
    }
    public static String getMyInfoUrl(){
        return ApiEnvironment.getConfig().getSecureApiBaseUrl() + myInfoPath;
    }
    public static String getQrCodeRoomJoinUrl(){
        return ApiEnvironment.getConfig().getSecureApiBaseUrl() + qrCodeRoomJoinPath;
    }
    public static String getQrCodeRoomCreateUrl(){
        return ApiEnvironment.getConfig().getSecureApiBaseUrl() + qrCodeRoomCreatePath;
    }
    public static String getNoteUrl(){ return ApiEnvironment.getConfig().getSecureApiBaseUrl() + notePath; }
    public static String getNoteDeleteUrl(){ return ApiEnvironment.getConfig().getSecureApiBaseUrl() + noteDeletePath; }
    public static String getNoteSaveUrl(){ return ApiEnvironment.getConfig().getSecureApiBaseUrl() + noteSavePath; }
    /**
     * Returns the URL fixed at class load, whatever the current ApiEnvironment.
     */
    public static String getForceUpdateUrl() {
        return forceUpdateUrl;
    }

    public static String getComposeUrl() {
        return composeUrl;
    }
    public static String getAppStatusUrl() {
        return appStatusUrl;
    }
    /**
     * Room status, seize and book spell the conference prefix inline, so unlike getRoomFindUrl and
     * the others below they do not follow a reassigned conferencePath.
     */
    public static String getRoomStatusUrl() { return ApiEnvironment.getConfig().getApiBaseUrl() + "/application/api/v2/conference/room/status"; }
    public static String getRoomSeizeUrl() {return ApiEnvironment.getConfig().getApiBaseUrl() + "/application/api/v2/conference/room/seize";}
    public static String getRoomBookUrl() { return ApiEnvironment.getConfig().getApiBaseUrl() + "/application/api/v2/conference/room/book"; }
    /**
     * Fixed host and path; ApiEnvironment has no effect on it.
     */
    public static String getMeetingRoomUrl() { return "http://api.messenger.example/xm-plugins/app/meetingRoom"; }
    public static String getRoomFindUrl() { return ApiEnvironment.getConfig().getApiBaseUrl() + conferencePath + "room/find"; }
    public static String getRoomMatchUrl() { return ApiEnvironment.getConfig().getApiBaseUrl() + conferencePath + "room/match"; }
    /**
     * The only conference getter whose suffix is not under room/.
     */
    public static String getBuildingAllUrl() { return ApiEnvironment.getConfig().getApiBaseUrl() + conferencePath + "building/all"; }
    public static String getRoomBorrowCancelUrl() { return ApiEnvironment.getConfig().getApiBaseUrl() + conferencePath + "room/borrow/cancel"; }
    public static String getRoomBorrowHistoryUrl(){ return ApiEnvironment.getConfig().getApiBaseUrl() + conferencePath + "room/borrow/history";}
    public static String getRoomBorrowUrl() { return ApiEnvironment.getConfig().getApiBaseUrl() + conferencePath + "room/borrow"; }
    public static String getRoomQueryBookedUrl() { return ApiEnvironment.getConfig().getApiBaseUrl() + conferencePath + "room/querybooked"; }
    public static String getRoomCancelBookUrl() { return ApiEnvironment.getConfig().getApiBaseUrl() + conferencePath + "room/cancelBookEntry"; }
    public static String getRoomCheckInUrl() {return ApiEnvironment.getConfig().getApiBaseUrl() + conferencePath + "room/checkIn";}

    public static String getReportsUrl() {
        return ApiEnvironment.getConfig().getApiBaseUrl() + reportsPath;
    }

    public static String getAddWeekReportUrl() {
        return ApiEnvironment.getConfig().getApiBaseUrl() + addWeekReportPath;
    }

    public static String getAddDayReportUrl() {
        return ApiEnvironment.getConfig().getApiBaseUrl() + addDayReportPath;
    }

    public static String getReportByIdUrl() {
        return ApiEnvironment.getConfig().getApiBaseUrl() + reportByIdPath;
    }

    public static String getDeleteReportUrl() {
        return ApiEnvironment.getConfig().getApiBaseUrl() + deleteReportPath;
    }

    public static String getIsImportantUrl() {
        return ApiEnvironment.getConfig().getApiBaseUrl() + isImportantPath;
    }
    public static String getContactSetUrl() {
        return ApiEnvironment.getConfig().getApiBaseUrl() + contactSetPath;
    }

    /**
     * Builds base + appealPath + "?params=" + the URL-encoded result of getEncodedCommonParams.
     * The session values are read at call time, so a URL built before the uid or token changes
     * keeps the old ones. URL-encoding keeps any characters of the encoded string that are
     * reserved in a query, such as '&' or '=', inside the single params value.
     */
    public static String getAppealUrl() {
        return String.format("%1$s?params=%2$s", ApiEnvironment.getConfig().getApiBaseUrl() + appealPath, URLEncoder.encode(ApiParamsController.getEncodedCommonParams()));
    }
    public static String getMyAppProfilesUrl() { return ApiEnvironment.getConfig().getPluginBaseUrl() + myAppProfilesPath; }
    public static String getMarketAppsUrl() { return ApiEnvironment.getConfig().getPluginBaseUrl() + marketAppsPath; }
    /**
     * The only URL here that ends in a slash, so whatever the caller appends follows it directly.
     */
    public static String getImageUrl() { return ApiEnvironment.getConfig().getApiBaseUrl() + "/xs/image/v1/"; }
    /**
     * The account endpoints through getPasswordModifyUrl all go to the plugin base.
     */
    public static String getVerifyCodeUrl() {return ApiEnvironment.getConfig().getPluginBaseUrl() + "/account/verifycode"; }
    public static String getPasswordSetUrl() {return ApiEnvironment.getConfig().getPluginBaseUrl() + "/account/pwd/set"; }
    public static String getLoginVerifyUrl() {return ApiEnvironment.getConfig().getPluginBaseUrl() + "/account/login/verify"; }
    public static String getRequestCodeUrl() {return ApiEnvironment.getConfig().getPluginBaseUrl() + "/account/requestcode"; }
    public static String getPhoneChangeUrl() {return ApiEnvironment.getConfig().getPluginBaseUrl() + "/account/phone/change"; }
    public static String getPhonePasswordUrl() {return ApiEnvironment.getConfig().getPluginBaseUrl() + "/account/phone/pwd"; }
    public static String getPasswordModifyUrl() {return ApiEnvironment.getConfig().getPluginBaseUrl() + "/account/pwd/modify"; }
    /**
     * The jssdk and SSO-trust URLs use the API base, while the two ems URLs between them use the
     * plugin base.
     */
    public static String getJssdkTokenUrl(){    return ApiEnvironment.getConfig().getApiBaseUrl() + jssdkTokenPath; }
    public static String getEmsInfoUrl(){    return ApiEnvironment.getConfig().getPluginBaseUrl() + "/ems-admin/api/app/ems/info"; }
    public static String getResignUrl(){    return ApiEnvironment.getConfig().getPluginBaseUrl() + "/ems-org/api/app/resign"; }
    public static String getSsoTrustUrl(){    return ApiEnvironment.getConfig().getApiBaseUrl() + ssoTrustPath; }
    
    /**
     * The help pages; the setting dx.api.server ("host:port") puts them on this machine.
     */
    public static String getHelpUrl() {
        String api = System.getProperty("dx.api.server");
        return (api != null ? "http://" + api : "https://api.messenger.example") + "/dev-admin/app/help";
    }
}

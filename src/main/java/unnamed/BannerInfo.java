package unnamed;

/**
 * The micro app market's banner, as the banner JSON gives it: microAppId, name, type, url,
 * notifyType, notifyEliminateType and notifyCnt (notifyCount).
 */
public class BannerInfo {
    public int microAppId;
    public String name;
    public String type;
    public String notifyType;
    public String notifyEliminateType;
    public String url;
    public int notifyCount;
}

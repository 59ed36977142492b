/*
 * Upgrade status decoded from the server: codes 1 (normal) and 2 (force) mean a new version
 * exists, and 3 means none; any other value counts as no new version.
 */
package unnamed;

public class UpgradeResult
{
    public static final int UPGRADE_NO_UPGRADE = 3;

    public static final int UPGRADE_NORMAL = 1;

    public static final int UPGRADE_FORCE = 2;

    public String downLoadUrl;

    public int upgradeStatus;

    public String upgradeMessage;

    public String versionCode;

    public String latestVersion;

    public boolean hasNewVersion()
    {
        return upgradeStatus == UPGRADE_NORMAL || upgradeStatus == UPGRADE_FORCE;
    }

    public boolean isForceUpgrade()
    {
        return upgradeStatus == UPGRADE_FORCE;
    }
}

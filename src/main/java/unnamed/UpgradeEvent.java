package unnamed;

/**
 * Outcome of an upgrade check that UpgradeChecker posts on its main bus.
 */
public class UpgradeEvent
{
    public boolean hasNewVersion;

    public boolean forceUpgrade;

    public boolean userInitiated;

    public String upgradeMessage;

    public String downloadUrl;

    public String latestVersion;

    public String versionCode;
}

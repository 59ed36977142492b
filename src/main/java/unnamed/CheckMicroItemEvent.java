package unnamed;

/**
 * A tap on a micro app or banner: appId is the app's id, wasNew says the app was new (its new
 * mark is cleared), badgeShown that its badge was showing.
 */
public class CheckMicroItemEvent {
    public int appId;
    public boolean wasNew;
    public boolean badgeShown;
}

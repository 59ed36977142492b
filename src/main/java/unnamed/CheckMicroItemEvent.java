package unnamed;

/**
 * A tap on a micro app or banner: level is the app's id, enabled says the app was new (its new
 * mark is cleared), visible that its badge was showing.
 */
public class CheckMicroItemEvent {
    public int level;
    public boolean enabled;
    public boolean visible;
}

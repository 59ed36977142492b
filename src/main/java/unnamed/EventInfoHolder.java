package unnamed;

/**
 * Carries one EventInfo reference, null until a caller sets it.
 */
public class EventInfoHolder {
    public EventInfo eventInfo;
}

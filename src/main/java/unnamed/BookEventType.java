/*
 * The two booking actions an event can carry: cancelling an entry, or checking in.
 */
package unnamed;

public enum BookEventType {
    CANCELBOOKENTRY,
    CHECKIN
}

/*
 * Ends a pause; silent skips the four ConfigEntry posts in onRecoverNotify.
 */
package unnamed;

public class RecoverNotifyEvent {
    public boolean silent;
}

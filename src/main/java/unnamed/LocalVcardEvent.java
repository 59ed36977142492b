package unnamed;

/**
 * Posted after login: asks VcardManager to load the public-account vcards stored on the device.
 */
public class LocalVcardEvent {
}

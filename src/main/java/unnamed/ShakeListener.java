package unnamed;

/**
 * Hears a shake of the device.
 */
public interface ShakeListener {

    void onShake();
}

package unnamed;

/**
 * Told when a headset, wired or Bluetooth, connects and when it goes away.
 */
public interface HeadsetConnectionListener {
    void onConnected();

    void onDisconnected();
}

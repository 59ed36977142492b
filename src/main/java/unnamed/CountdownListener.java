package unnamed;

/**
 * Hears a CountdownTimer: each tick with the seconds gone in the current period, and the start
 * of each period, when a new password holds.
 */
public interface CountdownListener {

    void onTick(long totalTime);

    void onFinish();
}

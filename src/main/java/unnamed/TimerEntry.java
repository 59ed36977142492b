package unnamed;

/**
 * <p>定时器对象</p>
 */
public class TimerEntry {
    /**
     * A timer is identified by linkId and id together.
     */
    public int linkId = 0;
    public int id = 0;
    // in milli-seconds
    public int intervalMs = 0;
    // also in milli-seconds
    public long lastFireTime = 0;
}

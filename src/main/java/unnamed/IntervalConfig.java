package unnamed;

/**
 * Interval and enabled pair; defaults are zero and false.
 */
public class IntervalConfig {
	public long interval;
	public boolean enabled;
}

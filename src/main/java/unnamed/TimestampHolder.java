/*
 * One long timestamp field, which is zero until a caller sets it.
 */
package unnamed;

public class TimestampHolder {
    public long timestamp;
}

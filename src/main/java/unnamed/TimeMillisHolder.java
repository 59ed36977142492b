/*
 * One long timeMillis field, which is zero until assigned.
 */
package unnamed;

public class TimeMillisHolder {
    public long timeMillis;
}

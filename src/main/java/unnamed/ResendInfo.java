/*
 * Pending-send record: send time in ms, message uuid and a copy of the sent bytes.
 */
package unnamed;

public class ResendInfo {
    public long ts = 0;
    public String uuid = null;
    public byte[] data = null;
}

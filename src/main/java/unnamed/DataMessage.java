/*
 * Plain holder for one data message: its type, server message id, payload bytes and a send
 * timestamp.
 */
package unnamed;

public class DataMessage {
    public int type = 0;
    public long msgId = 0;
    public byte[] data = null;
    public long sendTs = 0;
}

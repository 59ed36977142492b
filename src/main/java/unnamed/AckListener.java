/*
 * Single callback that receives a DataMessage through onAck.
 */
package unnamed;

public interface AckListener {

    void onAck(DataMessage message);
}

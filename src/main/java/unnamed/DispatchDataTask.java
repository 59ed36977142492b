/*
 * Sends one payload to a peer through ImClient.sendMsgPacketV2 when run; the constructor copies
 * the bytes, so later changes by the caller do not reach the send.
 */
package unnamed;

import java.util.Arrays;

public class DispatchDataTask implements Runnable {
    private ImClient connection = null;
    private MsgSummary peer = null;
    private byte[] payload = null;

    public DispatchDataTask(ImClient connection, MsgSummary peer, byte[] payload) {
        this.connection = connection;
        this.peer = peer;
        this.payload = Arrays.copyOf(payload, payload.length);
    }

    @Override
    public void run() {
        this.connection.sendMsgPacketV2(this.peer, this.payload);
    }
}

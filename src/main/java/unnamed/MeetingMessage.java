/*
 * Holds one meeting chat message with its sender and creation timestamp cts, and orders messages
 * by cts alone, so sorting a list puts the oldest first.
 */
package unnamed;

public class MeetingMessage implements Comparable {

    public int vlid;
    public long fromUid;
    public long cts;
    public String msgUuid; //消息的uuid
    public String fromName;

    public MessageBody message;

    @Override
    public int compareTo(Object another) {
        return compareByCts((MeetingMessage) another);
    }

    @Override
    public String toString() {
        return "MeetingMessage{" +
                "vlid=" + vlid +
                ", fromUid=" + fromUid +
                ", cts=" + cts +
                ", msgUuid='" + msgUuid + '\'' +
                ", fromName='" + fromName + '\'' +
                ", message=" + message +
                '}';
    }

    /**
     * Compares explicitly rather than subtracting, so long timestamps far apart cannot overflow an
     * int result; equal cts gives 0 whatever the other fields hold.
     */
    public int compareByCts(MeetingMessage another) {
        if (cts > another.cts) {
            return 1;
        } else if (cts == another.cts) {
            return 0;
        } else {
            return -1;
        }
    }
}

/*
 * Holds the fields of one chat message (session object, delivery and transfer state, ordering
 * keys, text, body and extra) as a serializable value. Natural ordering goes through
 * compareByTime. Equality and hashing both key on uuid, so two objects with the same uuid count as
 * the same message.
 */
package unnamed;

import android.text.TextUtils;

import java.io.Serializable;

public class ChatMessage implements Serializable, Comparable {

    private ChatSession id;
    private MessageState state;
    private TransferState transferState;
    private String sessionId;
    private long timestamp;
    private long createTime;
    /**
     * Sequence starts at 0 and decides the order whenever either message has no timestamp.
     */
    private long sequence = 0;
    private int direction = 0;
    /**
     * The uuid starts empty rather than null, and both equals and hashCode use it as the message's
     * identity.
     */
    private String uuid = "";
    private String text = "";
    private MessageBody2 body = null;
    private String extra = "";

    @Override
    public int compareTo(Object o) {
        // The cast means the argument must be a ChatMessage; any other type throws
        // ClassCastException.
        return compareByTime((ChatMessage) o);
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getSequence() {
        return sequence;
    }

    public void setSequence(long sequence) {
        this.sequence = sequence;
    }

    public ChatSession getId() {
        return id;
    }

    public void setId(ChatSession id) {
        this.id = id;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public TransferState getTransferState() {
        return transferState;
    }

    public void setTransferState(TransferState transferState) {
        this.transferState = transferState;
    }

    public MessageState getState() {
        return state;
    }

    public void setState(MessageState state) {
        this.state = state;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public MessageBody2 getBody() {
        return body;
    }

    public void setBody(MessageBody2 body) {
        this.body = body;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    // Orders by timestamp when both messages have one, otherwise by sequence.
    public int compareByTime(ChatMessage other) {
        int result = 1;
        // A zero timestamp on either side counts as missing. For example, with this timestamp 0,
        // other timestamp 500 and sequences 3 and 7, the result is -1 because the sequences
        // decide.
        if ((this.timestamp == 0) || (other.timestamp == 0)) {
            if (this.sequence > other.sequence) {
                result = 1;
            } else if (this.sequence == other.sequence) {
                result = 0;
            } else {
                result = -1;
            }
        } else {
            // Both timestamps are nonzero here, so sequence is ignored: 1000 against 900 gives 1
            // even if the sequences run the other way.
            if (this.timestamp > other.timestamp) {
                result = 1;
            } else if (this.timestamp == other.timestamp) {
                result = 0;
            } else {
                result = -1;
            }
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        ChatMessage m = (ChatMessage) obj;
        // TextUtils.equals treats two null uuids as equal. When the uuids differ, the check falls
        // back to Object identity.
        if (TextUtils.equals(this.getUuid(), m.getUuid())) {
            return true;
        }
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // A null uuid hashes to 0, and equal uuids give equal hashes, which keeps this consistent
        // with equals.
        return uuid == null ? 0 : uuid.hashCode();
    }

    @Override
    public String toString() {
        // Reads from both id and body, so both must be set before this is called.
        return "mainId__" + id.getMainId() + "_affiliatedId__" + id.getAffiliatedId() + "__" + id.getSubId() + "__type_" + body.getClass().getSimpleName();
    }
}

/*
 * Lists the ten states held in a ChatMessage's state field.
 */
package unnamed;

public enum MessageState {
    STATE_SENT,
    STATE_ACK,
    STATE_FAIL,
    STATE_UNREAD,
    STATE_READ,
    STATE_FORBIDDEN,
    STATE_RECEIVE,
    STATE_VOICE_PLAYED,
    STATE_CANCELING,
    STATE_CANCEL_FAILED
}

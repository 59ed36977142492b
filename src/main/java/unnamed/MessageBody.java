package unnamed;

/**
 * The body of a meeting (video-link) message; TextMessageBody holds plain text.
 */
public abstract class MessageBody {
}

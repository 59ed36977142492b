/*
 * Pairs an ImClient message with a MessageHandler. The handler is built in the constructor and
 * given this holder, so holder and handler are always created together.
 */
package unnamed;

/**
 * Holds a chat message together with its MessageHandler.
 */
public class ChatMessageHolder {

	private ImClient message = null;
	private MessageHandler handler = null;

	private boolean running = false;

	private int state = 0;
	private int retryCount = 0;

	public ChatMessageHolder(ImClient message_) {
		message = message_;
		// The holder is passed before the constructor returns, so the handler must not rely on
		// fields assigned after this line.
		handler = new MessageHandler(this);
	}

	public ImClient getMessage() {
		return message;
	}

}

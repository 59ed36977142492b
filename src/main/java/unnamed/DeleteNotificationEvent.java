/*
 * Event that wraps the single ChatSession given to its constructor.
 */
package unnamed;

public class DeleteNotificationEvent {

    public ChatSession session;


    public DeleteNotificationEvent(final ChatSession session) {
        this.session = session;
    }
}

package unnamed;

/**
 * Holds a single ChatSession in a public, non-final field.
 */
public class DeleteNotificationEvent {

    public ChatSession member;


    public DeleteNotificationEvent(final ChatSession member) {
        this.member = member;
    }
}

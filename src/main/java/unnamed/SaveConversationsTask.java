/*
 * Delivers a snapshot of a message list to the app's ImListener when run. The constructor copies
 * the list, or uses an empty list for null, so run never passes null and later changes to the
 * caller's list do not reach the listener.
 */
package unnamed;

import java.util.ArrayList;

public class SaveConversationsTask implements Runnable {
    private ImClient connection = null;
    private ArrayList<IMMessage> conversations = null;

    public SaveConversationsTask(ImClient connection, ArrayList<IMMessage> conversations) {
        this.connection = connection;
        if(conversations != null) {
            this.conversations = new ArrayList<>(conversations);
        } else {
            this.conversations = new ArrayList<>();
        }

    }

    @Override
    public void run() {
        // the batch of new messages goes to the listener (MessageEventRelay.onItems)
        ImListener listener = this.connection.getAppInfo().getListener();
        // With no listener registered, the batch is dropped.
        if (listener != null) {
            listener.onItems(this.conversations);
        }
    }
}

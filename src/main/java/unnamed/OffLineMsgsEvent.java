package unnamed;

import java.util.ArrayList;

/**
 * The public-account messages of one offline page, in the form the UI shows.
 */
public class OffLineMsgsEvent {
    public final PubMgr manager;
    public final ArrayList<PubMessage> messages;

    public OffLineMsgsEvent(PubMgr manager, ArrayList<PubMessage> messages) {
        this.manager = manager;
        this.messages = messages;
    }
}

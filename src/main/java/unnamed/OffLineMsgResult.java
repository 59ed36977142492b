package unnamed;

import java.util.ArrayList;

/**
 * Public-account messages delivered by an offline store request: code 0, and the messages that
 * were new.
 */
public class OffLineMsgResult {
    public final PubMgr manager;
    public final int code;
    public final ArrayList<PubMessage> messages;

    public OffLineMsgResult(PubMgr manager, int code, ArrayList<PubMessage> messages) {
        this.manager = manager;
        this.code = code;
        this.messages = messages;
    }
}

package unnamed;

import java.util.ArrayList;

/**
 * The result of a public-account history pull: code 0 on success, 1 on failure; the messages are
 * null when none were new.
 */
public class HistoryMsgResult {
    public final PubMgr manager;
    public final int code;
    public final ArrayList<PubMessage> messages;

    public HistoryMsgResult(PubMgr manager, int code, ArrayList<PubMessage> messages) {
        this.manager = manager;
        this.code = code;
        this.messages = messages;
    }
}

/*
 * Event listing the chat sessions whose recent entries are to be marked read.
 */
package unnamed;

import java.util.ArrayList;

public class MarkRecentReadEvent {

    public ArrayList<ChatSession> contacts;
}

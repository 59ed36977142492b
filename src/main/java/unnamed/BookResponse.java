/*
 * Result of a booking action, pairing its event type with the affected entry id.
 */
package unnamed;

import java.io.Serializable;

public class BookResponse implements Serializable {
    public int rescode = -1; //默认为-1
    public int code;
    public String message;
    public BookEventType event;
    public long entryId;
}

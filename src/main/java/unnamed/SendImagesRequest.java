/*
 * A ChatSession plus a list of ImageBody2 items, held in the field named attendees.
 */
package unnamed;

import java.util.List;

public class SendImagesRequest {
    public ChatSession account;
    public List<ImageBody2> attendees;
}

package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Combined snapshot of friend and system contacts, with friends listed first.
 */
public class RosterListEvent {
    public List<ContactItem> items = new ArrayList<ContactItem>();

    public RosterListEvent() {

    }
}

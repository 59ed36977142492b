package unnamed;

import java.util.List;

/**
 * Query listing the uids whose important flag RosterController asks the server about.
 */
public  class  ImportantContactQuery extends ImportantContactRequest {
    public List<Long> uids;
}

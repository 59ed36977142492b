package unnamed;

/**
 * Update that sends targetUid and state to the contact-set endpoint.
 */
public  class  ImportantContactUpdate extends ImportantContactRequest {
    public long targetUid;
    public  int state;
}

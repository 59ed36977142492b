/*
 * Event carrying the callee uid and both phone numbers for phoneCall.
 */
package unnamed;

public class PhoneCallRequest
{
    public String callPhone;
    public String calledPhone;
    public long calledUid;
    public long unusedId;
}

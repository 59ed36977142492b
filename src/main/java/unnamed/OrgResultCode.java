/*
 * Outcome values for org fetches, as reported in OrgEvent.
 */
package unnamed;

public enum OrgResultCode
{
    SUCCESS, 
    TIMEOUT, 
    ERROR;
}

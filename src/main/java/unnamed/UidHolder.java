/*
 * Holder for a single public numeric id, zero until assigned.
 */
package unnamed;

public class UidHolder {
    public long id;
}

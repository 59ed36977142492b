/*
 * Event asking for one profile field of the given vcard to change.
 */
package unnamed;

public class VcardUpdate{
  public VcardUpdateType updateType;
  public VcardBase info;
}

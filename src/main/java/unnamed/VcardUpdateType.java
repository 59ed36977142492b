/*
 * The six kinds of profile change; resolveUpdateType maps args keys onto them.
 */
package unnamed;

public enum VcardUpdateType {
    AVATAR,
    DESCRIPTION,
    MOBILEACCESS,
    POSITION,
    EXTENSION,
    PHONE
}

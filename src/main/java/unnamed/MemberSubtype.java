/*
 * Lists the five member subtypes held in MemberInfo.subtype.
 */
package unnamed;

public enum MemberSubtype {
    USER,
    GROUP,
    SYSTEM,
    SUB,
    CUSTOM
}

/*
 * Two member kinds, IM and PUB, held in MemberInfo.type.
 */
package unnamed;

public enum  MemberType {
    IM,
    PUB
}

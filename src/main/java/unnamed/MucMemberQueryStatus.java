/*
 * Statuses that onMemberList assigns for codes 0, 4, 10 and everything else, in that order.
 */
package unnamed;

public enum MucMemberQueryStatus {
    SUCESS,
    GROUP_DISSOLVE, //已解散
    REMOVED, //被提出群
    ERROR,
}

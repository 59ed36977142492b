/*
 * Pairs a member uid with a role and sorts members by role rank, then by uid.
 */
package unnamed;

public class RoomMemberEntry implements Comparable {

    public long uid;
    public RoomRole role;

    @Override
    public int compareTo(Object another) {
        return compareByRole((RoomMemberEntry) another);
    }

    /**
     * Ranks ascend, so HOST (0) sorts first, then VIP (1), AUDIENCE (2) and FREE (3); equal ranks
     * fall back to ascending uid. For example, VIP against FREE gives 1 - 3 = -2.
     */
    public int compareByRole(RoomMemberEntry another) {
        return role.rank == another.role.rank ? (uid == another.uid ? 0 : (uid < another.uid ? -1 : 1)) : role.rank - another.role.rank;
    }
}

/*
 * Member roles, each with a display label and a sort rank; declaration order differs from rank
 * order.
 */
package unnamed;

public enum RoomRole {
    AUDIENCE("旁听", 2),
    HOST("主持", 0),
    VIP("嘉宾", 1),
    FREE("自由者", 3);

    private String label;
    /**
     * Package-private so that RoomMemberEntry can compare ranks directly.
     */
    int rank;

    RoomRole(String label, int rank) {
        this.label = label;
        this.rank = rank;
    }
}

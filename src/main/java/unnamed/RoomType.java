/*
 * Two room kinds, each with a fixed integer value: FREE is 0, MEETING is 1.
 */
package unnamed;

public enum RoomType {

    FREE(0),
    MEETING(1);

    private int value;

    RoomType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}

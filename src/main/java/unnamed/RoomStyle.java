/*
 * Room styles, each with the int getValue returns: FREE is 0, MEETING is 1.
 */
package unnamed;

public enum RoomStyle {
    FREE(0),//自由会议
    MEETING(1);//视频会议
    private int value;

    RoomStyle(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}

/*
 * Room lock modes, each carrying the fixed int that getValue returns: 0, 1 or 2.
 */
package unnamed;

public enum RoomLockMode {
    FREE(0),//自由模式
    PASSWORD(1),//密码模式
    LOCK(2); //封闭模式
    private int value;

    RoomLockMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}

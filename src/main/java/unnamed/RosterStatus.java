/*
 * Contact states, each carrying a fixed integer code (1, 3 or 9) readable through getCode.
 */
package unnamed;

/**
 * 联系人状态
 *
 */
public enum  RosterStatus {
    /** 正常 */
    NORMAL(1),
    /** 删除 */
    DELETED(3),
    /** 加入黑名单 */
    BLACKLIST(9),
    ;

    private int code;

    private RosterStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return this.code;
    }
}

/*
 * Search kinds, each paired with a short string code returned by getCode.
 */
package unnamed;

public enum SearchCategory {
    ROOM("group"),
    USER("user"),
    PUB("pub"),
    BIZ("biz"),
    MSG("msg");

    private final String code;

    SearchCategory(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}

/*
 * A BaseResult carrying one String value, taken from the constructor argument.
 */
package unnamed;

public class StringResult extends BaseResult {
    public String value;

    public StringResult(String content) {
        this.value = content;
    }
}

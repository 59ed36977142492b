/*
 * A BaseResult with two String fields, first and second, which are both null by default.
 */
package unnamed;

public class DownloadResult extends BaseResult {
    public String first;
    public String second;
}

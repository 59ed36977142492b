/*
 * A BaseResult with code, message and count, plus a static version shared by all instances and
 * initialized to 410.
 */
package unnamed;

public class VersionedRequest extends BaseResult {
    public int code;
    public String message;
    public int count;
    public static int version = 410;
}

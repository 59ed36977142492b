/*
 * Base type whose numeric result code several response classes inherit.
 */
package unnamed;

public class BaseResponse {

    public int rescode;
}

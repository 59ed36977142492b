/*
 * A BaseResult subclass that adds nothing, so only the inherited state is carried.
 */
package unnamed;

public class EmptyResponse extends BaseResult {
}

/*
 * Extends BaseResult with a String content field, which is null until set.
 */
package unnamed;

public class ContentResult extends BaseResult {
	public String content;
}

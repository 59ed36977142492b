/*
 * Delete outcome; carries only a status, not which item.
 */
package unnamed;

public class DeleteCollectResultEvent extends BaseResult {
}

/*
 * Posted after a roster refresh; carries only BaseResult's status.
 */
package unnamed;

public class BizRosterResultEvent extends BaseResult {

}

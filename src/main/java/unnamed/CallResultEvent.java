/*
 * Event posted by phoneCall whose status reports whether the call request succeeded.
 */
package unnamed;

public class CallResultEvent extends BaseResult
{
}

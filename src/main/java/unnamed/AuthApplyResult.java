package unnamed;

/**
 * Extends BaseResult with one String text field, which is null until assigned.
 */
public class AuthApplyResult extends BaseResult{
	public String text;
}

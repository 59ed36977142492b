package unnamed;

/**
 * Carries one boolean, false until a caller sets it.
 */
public class FlagHolder3 {
	public boolean flag;
}

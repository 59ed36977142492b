package unnamed;

/**
 * Carries one boolean, false until a caller sets it.
 */
public class FlagHolder2 {
	public boolean flag;
}

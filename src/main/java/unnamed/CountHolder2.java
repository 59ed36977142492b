package unnamed;

/**
 * Carries one int count, zero until a caller sets it.
 */
public class CountHolder2 {
	public int count;
}

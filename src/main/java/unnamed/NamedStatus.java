package unnamed;

/**
 * Name and integer status pair; defaults null and zero.
 */
public class NamedStatus {
	public String name;
	public int status;
}

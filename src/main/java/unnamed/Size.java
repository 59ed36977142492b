/*
 * Width and height as plain ints, which are zero until assigned.
 */
package unnamed;

public class Size {
	public int width;
	public int height;
}

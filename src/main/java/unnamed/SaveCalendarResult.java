/*
 * One boolean flag for a calendar save, which is false by default.
 */
package unnamed;

public class SaveCalendarResult {
	public boolean flag;
}

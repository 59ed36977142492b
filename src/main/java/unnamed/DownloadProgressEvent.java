/*
 * Pairs a String name with an int status, as plain fields with no behavior.
 */
package unnamed;

public class DownloadProgressEvent {
	public String name;
	public int status;
}

/*
 * Mutable record of a file's name, time and size. toString prints them on one line, e.g.
 * "name=a.jpg  time=5  size=10".
 */
package unnamed;

public class FileInfo3 {
	public String name;
	public long time;
	public long size;

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("name=");
		builder.append(name);
		builder.append("  time=");
		builder.append(time);
		builder.append("  size=");
		builder.append(size);
		return builder.toString();
	}
}

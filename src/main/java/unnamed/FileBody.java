/*
 * Message body describing a file: local path, name, format, size, remote url and access token,
 * each with a plain setter.
 */
package unnamed;

public class FileBody implements MessageBody2 {
	public String path;
	public String name;
	public String format;
	/**
	 * An int, so values above 2147483647 cannot be held.
	 */
	public int size;
	public String url;
	/** The file server's access token of the file. */
	public String token;

	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setFormat(String format) {
		this.format = format;
	}
	
	public int getSize() {
		return size;
	}
	public void setSize(int size) {
		this.size = size;
	}
	public void setUrl(String url) {
		this.url = url;
	}

	public void setToken(String token) {
		this.token = token;
	}
}

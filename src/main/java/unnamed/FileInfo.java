/*
 * Holds a file's thumbnail URL, path, URL, name and int size.
 */
package unnamed;

public class FileInfo {
    public String thumbUrl;
    public String path;
    public String url;
    public String name;
    public int size;
}

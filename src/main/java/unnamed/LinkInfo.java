/*
 * Holds a link as a name string and a URL string.
 */
package unnamed;

public class LinkInfo {
    public String name;
    public String url;
}

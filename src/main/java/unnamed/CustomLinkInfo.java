/*
 * Holds a custom link's title, description, image URL and target URL.
 */
package unnamed;

public class CustomLinkInfo {
    public String title;
    public String description;
    public String imageUrl;
    public String url;
}
